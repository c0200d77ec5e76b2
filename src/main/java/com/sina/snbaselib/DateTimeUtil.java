/*
 * Formats Date values and reformats date strings with fixed SimpleDateFormat patterns, each used
 * inside a synchronized static method that swallows errors. The format methods return an empty
 * string when formatting fails, as it does for a null Date. formateDate_MdHm returns its input
 * unchanged when neither of its patterns parses it.
 */
package com.sina.snbaselib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * Every formatter has a fixed locale, so output does not depend on the device locale. The
     * formatters are not thread-safe, so the methods below use them under the class lock.
     */
    public static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public static final SimpleDateFormat FORMATTER_yMd = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);

    public static final SimpleDateFormat FORMATTER_Hms = new SimpleDateFormat(
            "HH:mm:ss", Locale.CHINA);

    public static final SimpleDateFormat FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static final SimpleDateFormat LIVE_DATE_FORMAT_INSIDE =
            new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.CHINA);

    private static final SimpleDateFormat FORMATTER_ZH = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * The English locale lets day and month names parse whatever the device language is. The
     * parsed Z offset is converted into the default time zone when the result is formatted.
     */
    private static final SimpleDateFormat FORMATTER_EN = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    private static final SimpleDateFormat FORMATTER_MS = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);

    public static synchronized String formateDate_MdHm(String date) {
        String strDate = date;
        try {
            // Tries the English day-name pattern first, then the numeric yyyy-MM-dd HH:mm:ss one,
            // and either way only month, day, hour and minute survive. A null input throws inside
            // both tries and comes back as null.
            Date formatedDate = FORMATTER_EN.parse(date.trim());
            strDate = DISPLAY_DATE_FORMAT.format(formatedDate);
        } catch (Exception e1) {
            try {
                Date formatedDate = FORMATTER_ZH.parse(date.trim());
                strDate = DISPLAY_DATE_FORMAT.format(formatedDate);
            } catch (Exception e2) {
            }
        }
        return strDate;
    }

    public static synchronized String formateDate_yMd(Date date) {
        String strDate = "";
        try {
            strDate = FORMATTER_yMd.format(date);
        } catch (Exception e1) {
        }
        return strDate;
    }

    public static synchronized String formateDate_Hms(Date date) {
        String strDate = "";
        try {
            strDate = FORMATTER_Hms.format(date);
        } catch (Exception e1) {
        }
        return strDate;
    }

    public static synchronized String formateDate(Date date) {
        String strDate = "";
        try {
            strDate = FORMATTER.format(date);
        } catch (Exception e1) {
        }
        return strDate;
    }

    /**
     * SSS appends three-digit milliseconds after a space, which FORMATTER lacks.
     */
    public static synchronized String formateDateMS(Date date) {
        String strDate = "";
        try {
            strDate = FORMATTER_MS.format(date);
        } catch (Exception e1) {
        }
        return strDate;
    }
}
