// Stand-in for the NetEase push client SDK (com.netease.pushservice.core.ServiceManager).
package com.netease.pushservice.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;
import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the push client. The push server is not rebuilt: nothing connects anywhere, and
 * register, bindAccount and cancelBind keep their state on the device and answer their
 * {@link EventHandler} with an {@link Event} posted to the main thread. The app calls it on the
 * main thread only.
 */
public class ServiceManager {

    private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);
    private static final String PREFERENCES = "NetEasePushService";
    private static final String SIGNATURE_KEY = "com.netase.pomelo.signature_G6";
    private static final String TIMESTAMP_KEY = "com.netase.pomelo.timestamp_G6";

    private static ServiceManager instance;

    /** Posts the answers, each with the context that asked as its token. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Bound account per domain. */
    private final Map<String, String> boundAccounts = new HashMap<String, String>();

    private Context context;

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /** The push server address goes unused: nothing connects. */
    public void init(String host, int port, Context context) {
        init(context);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startService(Context context) {
        Intent intent = PushDLMessageService_V1.getIntent();
        intent.setClass(context, PushDLMessageService_V1.class);
        context.startService(intent);
    }

    /** The application's manifest meta-data of that name (the app asks only for ones it has). */
    public String getProperty(String name) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(LOGTAG, "could not read meta-data " + name, e);
            return null;
        }
    }

    /** Registers this app for the domain (recorded in register_domain.dat). */
    public void register(Context context, String domain, String productKey, String productVersion,
            Map<String, String> extra, EventHandler handler) {
        FileUtil.setProperty("register_domain.dat", context.getPackageName(), domain);
        answer(context, handler, new Event(EventType.register));
    }

    /** Binds the account to the domain and keeps the bind signature for reconnects. */
    public void bindAccount(Context context, String account, String domain, String productKey,
            String productVersion, String signature, String nonce, String expireTime, boolean isOverride,
            Map<String, String> extra, EventHandler handler) {
        boundAccounts.put(domain, account);
        SharedPreferences preference = context.getSharedPreferences(PREFERENCES, 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(SIGNATURE_KEY + domain, signature);
        if (!preference.contains(TIMESTAMP_KEY + domain)) {
            editor.putString(TIMESTAMP_KEY + domain, "0");
        }
        editor.commit();
        answer(context, handler, new Event(EventType.bind));
    }

    /** Unbinds the account from the domain and drops its bind signature. */
    public void cancelBind(Context context, String domain, String account, EventHandler handler) {
        boundAccounts.remove(domain);
        context.getSharedPreferences(PREFERENCES, 0).edit()
                .remove(SIGNATURE_KEY + domain)
                .remove(TIMESTAMP_KEY + domain)
                .commit();
        answer(context, handler, new Event(EventType.cancel_bind));
    }

    /** Acknowledges a received message; with no push server there is nobody to tell. */
    public void ackMessage(Context context, String domain, String message) {
        LogUtil.d(LOGTAG, "ack " + domain + ": " + message);
    }

    /** Drops the answers not yet delivered to the handlers given with that context. */
    public void removeEventHandler(Context context) {
        mainHandler.removeCallbacksAndMessages(context);
    }

    /** The account bound to the domain, or null. */
    public String getBoundAccount(String domain) {
        return boundAccounts.get(domain);
    }

    private void answer(Context context, final EventHandler handler, final Event event) {
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                handler.processEvent(event);
            }
        }, context, SystemClock.uptimeMillis());
    }
}
