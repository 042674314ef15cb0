// Stand-in for the NetEase push client SDK (com.netease.pushservice.utils.LogUtil).
package com.netease.pushservice.utils;

import android.util.Log;

/**
 * Thin wrapper around {@link Log} used by the push receivers and the app.
 */
public class LogUtil {

    private static final String PREFIX = "push_";
    /** Longest tag android.util.Log accepts on older releases. */
    private static final int MAX_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = PREFIX + cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
