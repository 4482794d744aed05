/*
 * Formats and parses times with SimpleDateFormat and measures how far a date is from now in
 * ConstUtils.TimeUnit units; the caller supplies the format everywhere except in the one-argument
 * milliseconds2String.
 */
package com.lm.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Conversions between milliseconds, dates and formatted strings, and intervals. */
public class TimeUtils {

    /** The pattern used when no format is given. */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    /** The time in milliseconds formatted as "yyyy-MM-dd HH:mm:ss". */
    public static String milliseconds2String(long milliseconds) {
        // A new SimpleDateFormat on every call, since instances are not thread-safe; it formats in
        // the default time zone.
        return milliseconds2String(milliseconds, new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()));
    }

    /** The time in milliseconds formatted with the given format. */
    public static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        return format.format(new Date(milliseconds));
    }

    /** The text parsed with the given format, in milliseconds; -1 when it does not parse. */
    public static long string2Milliseconds(String time, SimpleDateFormat format) {
        try {
            // parse reads from the start of the text; a ParseException is printed and becomes -1.
            return format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** The date formatted with the given format. */
    public static String date2String(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /** The current time formatted with the given format. */
    public static String getCurTimeString(SimpleDateFormat format) {
        return date2String(new Date(), format);
    }

    /** The distance between the date and now in whole units (rounded down, never negative). */
    public static long getIntervalByNow(Date date, ConstUtils.TimeUnit unit) {
        // abs treats future dates like past ones; integer division means 90 minutes measured in
        // HOUR gives 1.
        return Math.abs(System.currentTimeMillis() - date.getTime()) / unit.getMillis();
    }
}
