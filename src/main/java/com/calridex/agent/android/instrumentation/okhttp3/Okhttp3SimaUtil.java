/*
 * Writes debug lines tagged Okhttp3SimaUtil. For example, index 3, stage start, flag x and url u
 * give "3 start(x) u".
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import android.util.Log;

/**
 * 调试日志：请求经过的阶段
 */
public class Okhttp3SimaUtil {
    private static final String TAG = "Okhttp3SimaUtil";

    public static void logOkhttp(String url, String stage, int index) {
        Log.d(TAG, index + " " + stage + " " + url);
    }

    public static void logOkhttp(String url, String stage, String flag, int index) {
        Log.d(TAG, index + " " + stage + "(" + flag + ") " + url);
    }
}
