/*
 * Builds a user agent string from the app version and from device details read through
 * PrivacyHook, in the form name-code (Android os; maker model).
 */
package com.sina.snconfig.utils;

import com.sina.heimao.hook.PrivacyHook;

public class HttpUtils {

    /**
     * 例如 "2.9.10-96 (Android 14; Google Pixel 7)"
     */
    public static String getUserAgent(String versionName, int versionCode) {
        return versionName + "-" + versionCode + " (Android " + PrivacyHook.getOsVersion() + "; "
                + PrivacyHook.getManufacture() + " " + PrivacyHook.getDeviceModel() + ")";
    }
}
