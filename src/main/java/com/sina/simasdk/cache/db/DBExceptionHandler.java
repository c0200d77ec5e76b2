/*
 * Global switch for database RuntimeExceptions. When enabled they are logged and swallowed; when
 * disabled, which is the default, they are rethrown to the caller.
 */
package com.sina.simasdk.cache.db;

import com.sina.snbaselib.log.SinaLog;

/**
 * 数据库异常的处理开关：开启时异常只记日志，关闭时抛给调用方
 */
public class DBExceptionHandler {
    /**
     * volatile, so a change made on one thread is seen by database work on other threads.
     */
    private static volatile boolean sIsEnable;

    public static void setIsEnable(boolean isEnable) {
        sIsEnable = isEnable;
    }

    public static void handle(RuntimeException e, String where) {
        if (!sIsEnable) {
            throw e;
        }
        // After logging, control returns to the caller's catch block, which falls back to its own
        // result, such as 0 or an empty list.
        SinaLog.e("SIMA_SDK_LOG", e, where);
    }
}
