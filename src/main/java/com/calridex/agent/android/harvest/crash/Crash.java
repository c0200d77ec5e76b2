/*
 * Captures one Java crash when it is constructed. The exception's class name and message go into a
 * nested ExceptionInfo, and the full stack trace is turned into text, so later readers never need
 * the Throwable.
 */
package com.calridex.agent.android.harvest.crash;

import android.util.Log;

/**
 * 一次 Java 崩溃：异常和栈
 */
public class Crash {
    private final ExceptionInfo exceptionInfo;
    private final String stack;

    public Crash(Throwable throwable) {
        // getMessage can be null, so message may be null. The class name is fully qualified, for
        // example java.lang.IllegalStateException.
        exceptionInfo = new ExceptionInfo(throwable.getClass().getName(), throwable.getMessage());
        stack = Log.getStackTraceString(throwable);
    }

    public ExceptionInfo getExceptionInfo() {
        return exceptionInfo;
    }

    public String getStack() {
        return stack;
    }

    /**
     * Plain pair of class name and message. Only code in this package can build one, because the
     * constructor is package-private.
     */
    public static class ExceptionInfo {
        private final String className;
        private final String message;

        ExceptionInfo(String className, String message) {
            this.className = className;
            this.message = message;
        }

        public String getClassName() {
            return className;
        }

        public String getMessage() {
            return message;
        }
    }
}
