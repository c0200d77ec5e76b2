// Stand-in for the Weex engine (a renderer, not rebuilt here): the engine's debug settings.
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class WXEnvironment {
    public static boolean sDynamicMode;
    public static String sDynamicUrl;
    public static String sRemoteDebugProxyUrl;
    public static boolean sDebugServerConnectable;
    static Application sApplication;

    public static boolean isApkDebugable() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
