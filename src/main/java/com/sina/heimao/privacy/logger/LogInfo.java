/*
 * Holds one log entry: timestamp, reported method name, whether the value came from the cache,
 * result, arguments and caller stack trace. getFormatResult formats the result afresh on each call
 * through PrivacyLogUtil.formatResult.
 */
package com.sina.heimao.privacy.logger;

import com.sina.heimao.privacy.PrivacyLogUtil;

/**
 * 日志对象
 */
public class LogInfo {
    public String time;
    public String method;
    public boolean hitCache;
    public Object result;
    public Object[] args;
    /**
     * Frames already joined into text, one per line, each prefixed by "at".
     */
    private final String stackTrace;

    public LogInfo(String time, String method, boolean hitCache, Object result, Object[] args, String stackTraceString) {
        this.time = time;
        this.method = method;
        this.hitCache = hitCache;
        this.result = result;
        this.args = args;
        this.stackTrace = stackTraceString;
    }

    public String getFormatResult() {
        return PrivacyLogUtil.formatResult(result);
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
