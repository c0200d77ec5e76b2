/*
 * Holds the process-wide Context the SDK uses and reads this app's package data from it.
 * Everything is static, and each getter returns null until setContext has been called.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sina.heimao.hook.PrivacyHook;

/**
 * SDK 使用的 Context 和本应用的包信息
 */
public class SNPackageUtils {
    private static final SNPackageUtils sInstance = new SNPackageUtils();
    /**
     * Whatever Context is set here is kept for the life of the process. SNSessionMonitor registers
     * its callbacks only if this is an Application.
     */
    private static Context sContext;

    public static SNPackageUtils getInstance() {
        return sInstance;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 没有 Context 或取不到时返回 null
     */
    public static PackageInfo getPackageInfo() {
        if (sContext == null) {
            return null;
        }
        try {
            // Any exception, such as a package that cannot be found, yields null instead of
            // propagating.
            return PrivacyHook.getPackageInfo(sContext.getPackageManager(), sContext.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName() {
        return sContext == null ? null : sContext.getPackageName();
    }
}
