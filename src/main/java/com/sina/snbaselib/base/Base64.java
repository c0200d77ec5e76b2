/*
 * Wraps the Android encoder so the output is one line with no line breaks.
 */
package com.sina.snbaselib.base;

public class Base64 {

    /**
     * 不换行的 Base64 文本
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
