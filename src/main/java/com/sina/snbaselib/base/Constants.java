/*
 * Holds process-wide mutable switches read by the base library, plus the text used when a watchdog
 * value is unknown.
 */
package com.sina.snbaselib.base;

/**
 * 基础库全局开关
 */
public class Constants {
    /** 调试模式，由 SNBaseLibManager.init/setConfig 写入 */
    public static boolean DEBUG = false;
    /** 是否收集调用方的方法信息 */
    public static boolean IS_METHOD_INFO = false;
    /** 是否打印到 logcat */
    public static boolean IS_PRINTLOG_SWITCHON = true;

    public static final String WATCHDOG_SP_UNKNOWN = "unknown";
}
