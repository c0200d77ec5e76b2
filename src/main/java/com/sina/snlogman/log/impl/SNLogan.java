/*
 * Mirrors a log call into this package's file log. write puts the MessageUtils type code and the
 * tag in front of the content. It maps the string level onto the file logger's levels.
 */
package com.sina.snlogman.log.impl;

import com.sina.snlogman.slog.LogLevel;
import com.sina.snlogman.utils.LocalLogUtils;
import com.sina.snlogman.utils.MessageUtils;

/**
 * Slog 的镜像输出：写入本包的文件日志，附带 MessageUtils.getLogType 的类型码
 */
public class SNLogan {

    public static void write(String level, String tag, String type, String content, Throwable tr) {
        LocalLogUtils.saveLogToFile(toFileLevel(level), tr,
                "[" + MessageUtils.getLogType(type) + "][" + tag + "] " + content);
    }

    private static LocalLogUtils.LogLevel toFileLevel(String level) {
        // Error and fatal both become e. Any value not matched below falls back to d.
        if (LogLevel.ERROR.equals(level) || LogLevel.FATAL.equals(level)) {
            return LocalLogUtils.LogLevel.e;
        }
        if (LogLevel.WARNING.equals(level)) {
            return LocalLogUtils.LogLevel.w;
        }
        if (LogLevel.INFO.equals(level)) {
            return LocalLogUtils.LogLevel.i;
        }
        return LocalLogUtils.LogLevel.d;
    }
}
