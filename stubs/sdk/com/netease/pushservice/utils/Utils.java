// Stand-in for the NetEase push client SDK (com.netease.pushservice.utils.Utils).
package com.netease.pushservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.core.PushDLMessageService_V1;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Helpers of the push receivers.
 */
public class Utils {

    private static final String LOGTAG = LogUtil.makeLogTag(Utils.class);
    private static final String PREFERENCES = "NetEasePushService";
    private static final String KEY_UUID = "com.netase.pomelo.uuid";
    private static final Random RANDOM = new Random();

    /**
     * The version of the push message service installed on the device (any app may carry it),
     * found by its action; 0 when none. Version 1 is the only one.
     */
    public static int getServiceVersion(Context context) {
        return context.getPackageManager().queryIntentServices(PushDLMessageService_V1.getIntent(), 0)
                .isEmpty() ? 0 : PushDLMessageService_V1.VERSION;
    }

    /** Every domain registered on this device (values of register_domain.dat), or null if none was. */
    public static Set<String> getAllRegisterDomains() {
        Properties props = FileUtil.loadProperties("register_domain.dat");
        if (props == null) {
            return null;
        }
        Set<String> domains = new HashSet<String>();
        for (String name : props.stringPropertyNames()) {
            domains.add(props.getProperty(name));
        }
        return domains;
    }

    /** A random wait in milliseconds below max, so that apps do not all wake the service at once. */
    public static long randomWaitTime(int max) {
        return RANDOM.nextInt(max);
    }

    /** This device's id for the push service, made once and kept in the push preferences. */
    public static String generateUUID(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCES, 0);
        String uuid = preference.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preference.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * The JSON message handed to the push service. Null arguments are left out.
     *
     * @param received   "domain:timestamp" of the last received broadcast
     * @param attachment "domain:timestamp" of the last received attachment
     * @param bindings   "domain:timestamp:signature" of each bound domain, joined by ';'
     */
    public static String transformJSONData(MessageType type, String domain, String content, String uuid,
            String received, String attachment, String bindings) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name());
            json.putOpt("domain", domain);
            json.putOpt("content", content);
            json.putOpt("uuid", uuid);
            json.putOpt("received", received);
            json.putOpt("attachment", attachment);
            json.putOpt("bindings", bindings);
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "could not build message", e);
        }
        return json.toString();
    }
}
