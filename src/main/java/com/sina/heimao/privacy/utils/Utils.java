/*
 * Static helpers: date formatting in the default locale, array reads that return null instead of
 * throwing, and byte arrays rendered as colon-separated hex.
 */
package com.sina.heimao.privacy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static String date2Str(Date date, String format) {
        // A new SimpleDateFormat is made on each call, so no formatter instance is ever shared
        // between threads.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * 越界或数组为空时返回 null
     */
    public static Object getDataSafe(Object[] array, int index) {
        if (array == null || index < 0 || index >= array.length) {
            return null;
        }
        return array[index];
    }

    /**
     * 硬件地址格式化为 AA:BB:CC:DD:EE:FF
     */
    public static String formatMacAddress(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            // %02X on a byte prints its unsigned value in two upper-case digits. Example: {0x0A,
            // -1} gives "0A:FF", and an empty array gives "".
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
