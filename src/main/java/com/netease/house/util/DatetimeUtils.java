package com.netease.house.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses times given as epoch milliseconds, in the device's time zone.
 */
public class DatetimeUtils {

    private static String format(String pattern, long time) {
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
            return format("HH:mm", time);
        }
        if (isSameYear(time, now)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Time label for a chat bubble: "HH:mm" on the same day as the server time, "MM-dd HH:mm"
     * in the same year, else "yyyy-MM-dd HH:mm".
     */
    public static String getNewServerStandardDate(long time, long serverTime) {
        if (isSameDay(time, serverTime)) {
            return format("HH:mm", time);
        }
        if (isSameYear(time, serverTime)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long a, long b) {
        return calendar(a).get(Calendar.YEAR) == calendar(b).get(Calendar.YEAR);
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
