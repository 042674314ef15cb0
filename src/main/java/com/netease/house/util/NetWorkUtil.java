package com.netease.house.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * App version and phone helpers.
 */
public class NetWorkUtil {

    /**
     * The app's versionName, or "" if it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void phone(Context context, String number) {
        // ACTION_DIAL only fills in the dialer; it places no call and needs no CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context passed in needs to be an
        // Activity.
        context.startActivity(intent);
    }
}
