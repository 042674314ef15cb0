package com.netease.house.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses times given as epoch milliseconds, in the device's time zone.
 */
public class DatetimeUtils {

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat per call, since the class is not thread-safe and these helpers
        // run on any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * e.g. "2015-03-07".
     */
    public static String getTime_yyyyMMdd(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * e.g. "09:05".
     */
    public static String getTime_HHmm(long time) {
        return format("HH:mm", time);
    }

    /**
     * e.g. "2015-03-07 09:05".
     */
    public static String getTime_yyyyMMddHHmm(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Parses date and time text such as "2015-3-7 09:05" (month and day may be unpadded); 0 if
     * the text is not such a time.
     */
    public static long getLongByGMT(String text) {
        try {
            // Parsing is lenient and needs only a matching prefix. "2015-2-30 10:00" rolls over to
            // March 2, and trailing text is ignored. The failure value 0 is also the epoch.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Time label for the message list: "HH:mm" on the same day as now, "MM-dd" in the same
     * year, else "yyyy-MM-dd".
     */
    public static String getNewListServerStandardDate(long time, long now) {
        if (isSameDay(time, now)) {
            return getTime_HHmm(time);
        }
        // Example: a time on December 31 seen on January 2 gets the full "yyyy-MM-dd".
        if (format("yyyy", time).equals(format("yyyy", now))) {
            return format("MM-dd", time);
        }
        return getTime_yyyyMMdd(time);
    }

    /**
     * Time label for a chat bubble: "HH:mm" on the same day as the server time, else the message
     * list's date label followed by "HH:mm".
     */
    public static String getNewServerStandardDate(long time, long serverTime) {
        if (isSameDay(time, serverTime)) {
            return getTime_HHmm(time);
        }
        return getNewListServerStandardDate(time, serverTime) + " " + getTime_HHmm(time);
    }

    private static boolean isSameDay(long a, long b) {
        // Compares local calendar dates in the device zone, not a 24-hour span.
        return getTime_yyyyMMdd(a).equals(getTime_yyyyMMdd(b));
    }
}
