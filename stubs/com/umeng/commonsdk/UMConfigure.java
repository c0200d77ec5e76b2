// Stand-in for Umeng share (a share service, not rebuilt here): the SDK's start; there is no Umeng server to report to.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
