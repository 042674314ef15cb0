/*
 * Assembles a reconnect request from this app's stored push state and sends it to the versioned
 * message service. The app domain comes from the "NETEASE_DOMAIN" manifest meta-data. Per-domain
 * timestamps and signatures, together with the last broadcast and attachment timestamps, come from
 * the "NetEasePushService" preferences that PushServiceSystemReceiver updates. These values are
 * packed by Utils.transformJSONData as a reconnect2 message.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.Iterator;
import java.util.Map;

public class PushServiceReconnectReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(PushServiceReconnectReceiver.class);

    public void onReceive(Context context, Intent intent) {

        LogUtil.d(LOGTAG, "onReceive()...");

        SharedPreferences preference = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
        int version = Utils.getServiceVersion(context);

        String reconnectmessage = "";
        String appDomain = "";
        try {
            PackageManager manager = context.getPackageManager();
            // Any failure here, such as missing meta-data, is caught and logged, and appDomain is
            // left as an empty string.
            Bundle meta = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Iterator<String> iterator = meta.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("NETEASE_DOMAIN")) {
                    appDomain = (String) meta.get(key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "failed to find package name --> namenotfound exception", e);
        }

        // The action name ends with the service version. For example, version 2 gives
        // "netease.pomelo.push.dl.messageservice_V2".
        Intent serviceIntent = new Intent("netease.pomelo.push.dl.messageservice_V" + version);
        Map<String, ?> cache = preference.getAll();
        Iterator<String> iterator = cache.keySet().iterator();

        // Each stored timestamp key adds "domain:timestamp:signature;". The signature is empty
        // when no signature key exists for that domain.
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith("com.netase.pomelo.timestamp_G6")) {
                String domain = key.replaceFirst("com.netase.pomelo.timestamp_G6", "");
                reconnectmessage += domain + ":" + cache.get(key) + ":" + preference.getString("com.netase.pomelo.signature_G6" + domain, "") + ";";
            }
        }

        // Drops the trailing semicolon. For example, "a:5:s;b:7:;" becomes "a:5:s;b:7:".
        if (!reconnectmessage.equals("")) {
            reconnectmessage = reconnectmessage.substring(0, reconnectmessage.length() - 1);
        }

        // Both last-message timestamps default to "0" and are prefixed with the app domain. For
        // example, with domain "d" and nothing stored, each becomes "d:0".
        String msg = Utils.transformJSONData(MessageType.reconnect2, null, null, Utils.generateUUID(context), appDomain + ":" + preference.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0"), appDomain + ":" + preference.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0"), reconnectmessage);

        serviceIntent.putExtra("pomelo_reconnect_message", msg);
        serviceIntent.putExtra("pomelo_reconnect_domain", appDomain);

        // A failure to start the service is logged and otherwise ignored.
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "failed to start the push service", e);
        }
    }
}
