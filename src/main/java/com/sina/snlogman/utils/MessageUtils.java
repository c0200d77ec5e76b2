/*
 * Decorates log text with caller details and maps log type names to integer codes. addExtraInfo
 * walks the current stack to find the first frame whose class is not clzName. It then joins the
 * thread name, a fixed "__d__" marker, the simple class name, the method and the line number,
 * using "&&&" separators, before the message.
 */
package com.sina.snlogman.utils;

import android.text.TextUtils;

public class MessageUtils {

    /**
     * 增加额外的线程和来源信息
     * @param clzName  LocalLog类名
     */
    public static String addExtraInfo(String clzName, String detailInfo) {
        String threadName = "<unknown>";
        String className = "<unknown>";
        String methodName = "<unknown>";
        int lineNumber = 0;
        StringBuffer myBuffer = new StringBuffer();

        try {
            threadName = Thread.currentThread().getName();
            StackTraceElement[] stackArray = new Throwable().fillInStackTrace().getStackTrace();
            if (stackArray != null && stackArray.length > 0) {
                // Index 0 is addExtraInfo's own frame, where the Throwable was created, so the
                // scan starts at 1. Frames from clzName are skipped so that the caller of the
                // logging class is reported. If every frame matches, the "<unknown>" and 0
                // defaults remain.
                for (int i = 1; i < stackArray.length; i++) {
                    if (!stackArray[i].getClassName().equals(clzName)) {
                        className = stackArray[i].getClassName();
                        // For example, "com.a.Foo$Bar" becomes "Foo$Bar", then "Foo", so inner and
                        // anonymous classes report their outer class.
                        className = className.substring(className.lastIndexOf('.') + 1);
                        if(!TextUtils.isEmpty(className)) {
                            if(className.contains("$")){
                                className = className.substring(0,className.indexOf("$"));
                            }
                        }
                        methodName = stackArray[i].getMethodName();
                        lineNumber = stackArray[i].getLineNumber();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example output: "main&&&__d__&&&Foo&&&onCreate::42&&&text".
        myBuffer.append(threadName).append("&&&").append("__d__").append("&&&").append(className).append("&&&")
                .append(methodName).append("::").append(lineNumber).append("&&&").append(detailInfo);
        return myBuffer.toString();
    }

    public static int getLogType(String logType){
        // Any name not listed maps to 0. A null name throws NullPointerException from the string
        // switch.
        int type = 0;
        switch (logType){
            case "DEBUG":
                type = 5;
                break;
            case "APACHE":
                type = 1;
                break;
            case "BIZ_SIMA":
                type = 2;
                break;
            case "APM":
                type = 3;
                break;
            case "LIFECYCLE":
                type = 4;
                break;
            case "API":
                type = 6;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }
}
