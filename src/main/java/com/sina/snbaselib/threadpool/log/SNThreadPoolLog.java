/*
 * Forwards thread-pool log messages at four levels to SinaLog; each two-argument form appends a
 * newline and the throwable's stack trace before forwarding.
 */
package com.sina.snbaselib.threadpool.log;

import android.util.Log;

import com.sina.snbaselib.log.SinaLog;

public class SNThreadPoolLog {

    public static void i(String msg) {
        SinaLog.i(msg);
    }

    public static void i(String msg, Throwable e) {
        // Log.getStackTraceString gives an empty string for a null throwable, so the message is
        // still logged.
        SinaLog.i(msg + "\n" + Log.getStackTraceString(e));
    }

    public static void d(String msg) {
        SinaLog.d(msg);
    }

    public static void d(String msg, Throwable e) {
        SinaLog.d(msg + "\n" + Log.getStackTraceString(e));
    }

    public static void w(String msg) {
        SinaLog.w(msg);
    }

    public static void w(String msg, Throwable e) {
        SinaLog.w(msg + "\n" + Log.getStackTraceString(e));
    }

    public static void e(String msg) {
        SinaLog.e(msg);
    }

    public static void e(String msg, Throwable e) {
        SinaLog.e(msg + "\n" + Log.getStackTraceString(e));
    }
}
