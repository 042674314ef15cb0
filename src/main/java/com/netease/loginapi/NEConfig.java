package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Login configuration: the product id and RSA keys given at start, and the session state (id, key,
 * token, ...) kept in SharedPreferences so that it survives restarts.
 */
public final class NEConfig {

    private static final String PREFS_NAME = "neloginapi_config";
    private static final String ID = "id";
    private static final String KEY = "key";
    private static final String TOKEN = "token";
    private static final String USER_NAME = "username";
    private static final String FLAG_PASS = "flagpass";
    private static final String APPSID = "appsid";

    private static SharedPreferences prefs;
    private static String product;
    private static String ursServerPublicKey;
    private static String ursClientPrivateKey;

    private NEConfig() {
    }

    /** Called by NELoginAPIFactory.createAPI. */
    static synchronized void init(Context context, String product, String serverPublicKey,
            String clientPrivateKey) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NEConfig.product = product;
        NEConfig.ursServerPublicKey = serverPublicKey;
        NEConfig.ursClientPrivateKey = clientPrivateKey;
    }

    public static synchronized String getProduct() {
        return product;
    }

    public static synchronized String getURSServerPublicKey() {
        return ursServerPublicKey;
    }

    public static synchronized String getURSClientPrivateKey() {
        return ursClientPrivateKey;
    }

    public static synchronized String getId() {
        return get(ID);
    }

    public static synchronized void setId(String id) {
        set(ID, id);
    }

    public static synchronized String getKey() {
        return get(KEY);
    }

    public static synchronized void setKey(String key) {
        set(KEY, key);
    }

    public static synchronized String getToken() {
        return get(TOKEN);
    }

    public static synchronized void setToken(String token) {
        set(TOKEN, token);
    }

    public static synchronized void setUserName(String userName) {
        set(USER_NAME, userName);
    }

    /** "1" after a login with password. */
    public static synchronized void setFlagPass(String flagPass) {
        set(FLAG_PASS, flagPass);
    }

    public static synchronized String getAppsid() {
        return get(APPSID);
    }

    /**
     * @return true while the app has no id or key from initSdk yet
     */
    public static synchronized boolean needMobInit() {
        return TextUtils.isEmpty(getId()) || TextUtils.isEmpty(getKey());
    }

    private static String get(String name) {
        return prefs == null ? "" : prefs.getString(name, "");
    }

    private static void set(String name, String value) {
        if (prefs != null) {
            prefs.edit().putString(name, value).commit();
        }
    }
}
