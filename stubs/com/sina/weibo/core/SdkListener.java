// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): what the app hears of the SDK's start.
package com.sina.weibo.core;

import com.sina.weibo.core.log.WLogConfigWrapper;

public interface SdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed(Exception e);

    void configWLog(WLogConfigWrapper wrapper);

    String getUid();

    String getSid();

    void onWLogInitFinish();
}
