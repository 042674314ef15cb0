/*
 * Collects device and app facts for requests to the sign-in service. Most getters turn null or
 * thrown failures into "" through nonNull or a catch block. getUniqueId tries the IMEI first, then
 * the Android id, then a random id that it saves once in its own SharedPreferences file. Once
 * saved, that fallback stays the same across calls and restarts. getJsonDeviceInfo gathers these
 * values into one JSON object tagged with the request name.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts sent to the sign-in service. Values that cannot be read are returned as "".
 */
public final class DeviceUtil {

    /**
     * This file is kept apart from NEConfig's file, so the fallback id is not stored with the
     * session values.
     */
    private static final String PREFS_NAME = "neloginapi_device";
    private static final String UNIQUE_ID = "uniqueId";

    /** @return the device model */
    public static String getDeviceType() {
        return nonNull(Build.MODEL);
    }

    public static String getSystemName() {
        return "android";
    }

    public static String getSystemVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    /**
     * A stable id of this device: the IMEI, else the Android id, else a random id made once and
     * kept in SharedPreferences.
     */
    public static synchronized String getUniqueId(Context context) {
        String id = getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        if (TextUtils.isEmpty(id)) {
            // The method is synchronized, so two threads cannot each create and save a different
            // random id.
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            id = prefs.getString(UNIQUE_ID, "");
            if (TextUtils.isEmpty(id)) {
                // The 36-character UUID text loses its four dashes and becomes 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(UNIQUE_ID, id).commit();
            }
        }
        return id;
    }

    /** @return the versionName of the app */
    public static String getApplicationVersion(Context context) {
        try {
            return nonNull(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // A missing WifiManager or connection info gives "", as does an exception.
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? "" : nonNull(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** @return the screen size in pixels as "width*height" */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a width of 1080 and a height of 1920 give "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** @return the first IPv4 address of the device that is not a loopback address */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // A null enumeration ends the loop at once, and the method then returns "".
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // IPv6 and loopback addresses are skipped. Interfaces and their addresses are
                    // searched in enumeration order, and the first match is returned.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The method also ends here after an exception, so a failed lookup returns "".
        return "";
    }

    /** @return the IMEI, "" when it cannot be read */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the IMEI can throw SecurityException without the phone permission. The catch
            // turns that into "".
            return tm == null ? "" : nonNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return nonNull(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * @param apiName name of the request the body goes with
     * @return JSON body describing the device
     */
    public static String getJsonDeviceInfo(Context context, String apiName) {
        JSONObject json = new JSONObject();
        // A JSONException leaves only the keys that were put before the failure.
        try {
            json.put("api", apiName);
            json.put("pdtVersion", getApplicationVersion(context));
            json.put("mac", getMacAddress(context));
            json.put("deviceType", getDeviceType());
            json.put("systemName", getSystemName());
            json.put("systemVersion", getSystemVersion());
            json.put("resolution", getResolution(context));
            // The first call may write the fallback id to SharedPreferences.
            json.put("uniqueID", getUniqueId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String nonNull(String s) {
        // Turns null into "" so callers and the JSON body never get null.
        return s == null ? "" : s;
    }
}
