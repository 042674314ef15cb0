/*
 * Holds the login setup and session in static fields. init sets the product id and the two RSA key
 * strings, and the session values (id, key, token, user name and password flag) are read and
 * written through one private SharedPreferences file. init must run before any stored value is
 * read or written. Until then prefs is null, and get and set fail with NullPointerException. A
 * stored value that is absent reads back as "". needMobInit is true until both id and key are
 * non-empty.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Login configuration: the product id and RSA keys given at start, and the session state (id, key,
 * token, ...) kept in SharedPreferences so that it survives restarts.
 */
public final class NEConfig {

    /**
     * Every session value lives in this one file. Renaming it makes all values already stored read
     * back as "".
     */
    private static final String PREFS_NAME = "neloginapi_config";
    private static final String ID = "id";
    private static final String KEY = "key";
    private static final String TOKEN = "token";
    private static final String USER_NAME = "username";
    private static final String FLAG_PASS = "flagpass";
    private static final String APPSID = "appsid";

    /**
     * This stays null until init runs. It is the only handle that get and set use.
     */
    private static SharedPreferences prefs;
    private static String product;
    private static String ursServerPublicKey;
    private static String ursClientPrivateKey;

    /** Called by NELoginAPIFactory.createAPI. */
    static void init(Context context, String product, String serverPublicKey,
            String clientPrivateKey) {
        // createAPI calls init on each of its calls, even when the API instance already exists.
        // Each call therefore replaces the product and both keys with the newest arguments.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NEConfig.product = product;
        NEConfig.ursServerPublicKey = serverPublicKey;
        NEConfig.ursClientPrivateKey = clientPrivateKey;
    }

    public static String getProduct() {
        return product;
    }

    public static String getURSServerPublicKey() {
        return ursServerPublicKey;
    }

    public static String getURSClientPrivateKey() {
        return ursClientPrivateKey;
    }

    public static String getId() {
        return get(ID);
    }

    public static void setId(String id) {
        set(ID, id);
    }

    public static String getKey() {
        return get(KEY);
    }

    public static void setKey(String key) {
        set(KEY, key);
    }

    public static String getToken() {
        return get(TOKEN);
    }

    public static void setToken(String token) {
        set(TOKEN, token);
    }

    public static void setUserName(String userName) {
        set(USER_NAME, userName);
    }

    /** "1" after a login with password. */
    public static void setFlagPass(String flagPass) {
        set(FLAG_PASS, flagPass);
    }

    public static String getAppsid() {
        return get(APPSID);
    }

    /**
     * @return true while the app has no id or key from initSdk yet
     */
    public static boolean needMobInit() {
        // For example, an id of "abc" with a key of "" gives true, so the init step is still
        // needed.
        return TextUtils.isEmpty(getId()) || TextUtils.isEmpty(getKey());
    }

    private static String get(String name) {
        // A name that was never set reads as "" rather than null.
        return prefs.getString(name, "");
    }

    private static void set(String name, String value) {
        // commit writes the file before it returns. Its boolean result is not checked.
        prefs.edit().putString(name, value).commit();
    }
}
