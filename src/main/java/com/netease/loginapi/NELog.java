/*
 * Forwards debug, info and error messages with their tag unchanged to android.util.Log, without
 * filtering or formatting them.
 */
package com.netease.loginapi;

import android.util.Log;

/**
 * Log wrapper of the login API.
 */
public final class NELog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
