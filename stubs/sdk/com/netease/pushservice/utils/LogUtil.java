// Stand-in for the NetEase push client SDK (com.netease.pushservice.utils.LogUtil).
package com.netease.pushservice.utils;

import android.util.Log;

/**
 * Thin wrapper around {@link Log} used by the push receivers and the app.
 */
public class LogUtil {

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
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
