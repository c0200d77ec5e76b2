/*
 * Reads facts about the running app and its processes through the context held by
 * SNBaseLibManager, with package and process lookups routed through PrivacyHook. It also kills the
 * current process and pulls the Chrome version out of a WebView user agent. Package name, version
 * name and package info are cached in static fields after the first successful lookup, while
 * version code and process queries ask the system on every call. Without a context, most methods
 * return 0, false, an empty string or null instead of throwing.
 */
package com.sina.snbaselib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sina.heimao.hook.PrivacyHook;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

    /**
     * Empty means not loaded yet, so the getters below repeat the lookup on every call while the
     * value stays empty.
     */
    private static String PACKAGE_NAME = "";
    private static String VERSION_NAME = "";
    private static PackageInfo sPackageInfo;

    /**
     * Get app version code
     *
     * @return version code
     */
    public static int getVersionCode() {
        // Returns 0 when there is no context or the package is not found, and the value is never
        // cached.
        int versionCode = 0;
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return versionCode;
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager pckManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = PrivacyHook.getPackageInfo(pckManager, applicationInfo.packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return packageName
     */
    public static String getPackageName() {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            Context context = SNBaseLibManager.getInstance().getContext();
            if (context == null) {
                return "";
            }
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                return "";
            }
            // Cached only after a successful read, so later calls skip the context entirely. A
            // missing context or ApplicationInfo returns an empty string without caching, which
            // lets a later call succeed.
            PACKAGE_NAME = appInfo.packageName;
        }
        return PACKAGE_NAME;
    }

    /**
     * Get app versionname
     *
     * @return versionname
     */
    public static String getVersionName() {
        if (TextUtils.isEmpty(VERSION_NAME)) {
            Context context = SNBaseLibManager.getInstance().getContext();
            if (context == null) {
                return "";
            }
            // Goes through getPackageName so that the cached name is reused.
            String packageName = getPackageName();
            PackageManager pckManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = PrivacyHook.getPackageInfo(pckManager, packageName, 0);
                VERSION_NAME = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Resetting to empty leaves the cache unfilled, as a null versionName also does,
                // so the next call tries again.
                VERSION_NAME = "";
                e.printStackTrace();
            }
        }
        return VERSION_NAME;
    }

    /**
     * Any exception from the lookup, including one from a missing context, is printed and null is
     * returned. The field stays null, so a later call retries.
     */
    public static PackageInfo getPackageInfo() {
        try {
            if (sPackageInfo == null) {
                Context context = SNBaseLibManager.getInstance().getContext();
                String packageName = context.getPackageName();
                sPackageInfo = PrivacyHook.getPackageInfo(context.getPackageManager(), packageName, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sPackageInfo;
    }

    /**
     * Detect process alive
     *
     * @param strProcName process name
     * @return true:alive false:not alive
     */
    public static boolean isProcessAlive(String strProcName) {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        boolean isProcAlive = false;
        if (context != null && !TextUtils.isEmpty(strProcName)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            // The name must match exactly and case-sensitively, and null entries in the list are
            // skipped. An empty or null name never reaches this point and yields false.
            List<ActivityManager.RunningAppProcessInfo> procList = PrivacyHook.getRunningAppProcesses(activityManager);
            if (procList == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : procList) {
                if (processInfo != null && processInfo.processName.equals(strProcName)) {
                    isProcAlive = true;
                    break;
                }
            }
        }
        return isProcAlive;
    }

    public static String getCurrentProcessName() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> procList = PrivacyHook.getRunningAppProcesses(activityManager);
        if (procList == null) {
            return null;
        }
        // The current process name is found by matching this process's pid against the running
        // list, and null comes back when the list does not contain it.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : procList) {
            if (processInfo != null && processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Kill my self process after sleep some seconds.
     *
     * @param sleepMillSeconds sleep time
     */
    public static void killProcessWithSleep(long sleepMillSeconds) {
        // A failed or interrupted sleep is only printed and the process is killed either way. A
        // zero or negative delay kills at once.
        try {
            if (sleepMillSeconds > 0) {
                Thread.sleep(sleepMillSeconds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 获取WebView版本信息
     */
    public static String getWebviewVersionInfo(WebView webview) {
        String ua = webview.getSettings().getUserAgentString();
        String verison = parseUAForVersion(ua);
        if (SNTextUtils.isEmpty(verison)) {
            verison = "0.0.0.0";
        }
        return verison;
    }


    public static String parseUAForVersion(String ua) {
        // Takes the first "Chrome/" followed by digits and dots. For example, "...
        // Chrome/96.0.4664.45 Mobile ..." matches "Chrome/96.0.4664.45", and stripping the prefix
        // leaves "96.0.4664.45". Returns null when nothing matches.
        String pattern = "Chrome/(\\d|\\.)+";
        Matcher matcher = Pattern.compile(pattern).matcher(ua);
        if (matcher.find()) {
            return matcher.group().replace("Chrome/", "");
        }
        return null;
    }

}
