/*
 * Formats epoch-millisecond times as text with SimpleDateFormat. It returns an empty string when
 * the pattern is empty or formatting fails, and getFakeTime formats time zero once and caches the
 * result.
 */
package com.sina.snlogman.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static final String formatPattern1 = "yyyy-MM-dd HH:mm:ss:SSS";

    private static String dateStr;

    public static String getFormatTime(String formatPattern, long time) {
        if (TextUtils.isEmpty(formatPattern)) {
            return "";
        }
        String timeFormat = "";
        try {
            // A new formatter is built on each call, so callers share no formatter state. An
            // invalid pattern throws IllegalArgumentException, which is caught below and leaves
            // the empty result.
            SimpleDateFormat yearAndMonth = new SimpleDateFormat(formatPattern);
            timeFormat = yearAndMonth.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeFormat;
    }

    public static String getCurrTime() {
        return getFormatTime(formatPattern1, System.currentTimeMillis());
    }

    public static String getFakeTime() {
        // The result is cached on first use, so it reflects the default time zone at that moment.
        if (TextUtils.isEmpty(dateStr)) {
            dateStr = getFormatTime(formatPattern1, 0);
        }
        return dateStr;
    }
}
