package com.sina.snbaselib.log.utils;

import com.sina.snbaselib.log.base.T;

/**
 * App日志管理工具类
 *
 */

public class SinaLogUtils {

    /**
     * 格式化Log Content
     *
     * @param content       原始Content
     * @param methodInfo    函数信息
     * @return formated content
     */
    public static String parseContent(String content, SinaLogMethodInfo methodInfo) {

        // Example result: "[12](Foo.java:42)bar: msg". The id is the current thread's, so call
        // this on the logging thread. A null methodInfo returns content unchanged.
        content = methodInfo != null ?
                "[" + Thread.currentThread().getId() + "]" + "("
                        + methodInfo.clsName + ":"
                        + methodInfo.lineNumber + ")"
                        + methodInfo.methodName + ": " + content
                : content;


        return content;
    }


    /**
     * 解析得到Log Tag
     *
     * @param logTag Log标签
     * @return formated Log tag
     */
    public static String parseTAG(T logTag) {

        // Uses toString(), not tag(); SinaLogSDKT.CODE gives "SinaLog::CODE". A null logTag
        // throws.
        return "SinaLog::" + logTag.toString();
    }
}
