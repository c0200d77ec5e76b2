/*
 * Gives the check log its time column as epoch milliseconds in decimal digits.
 */
package com.calridex.agent.android.harvest.checklog;

public class CheckUtils {

    /**
     * 记录时间（毫秒时间戳，列里不能有空格）
     */
    public static String getDateTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
