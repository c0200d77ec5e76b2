// Stand-in for Umeng share (a share service, not rebuilt here): the app's WeChat registration.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }
}
