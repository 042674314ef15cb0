/*
 * Keeps settings and login state in one private preferences file, read and written through static
 * helpers that take any Context. String values pass through getSharedValue and setShraredValue;
 * boolean and long values use the preferences directly. Every setter calls commit, so the value is
 * on disk before the setter returns. Missing keys fall back to defaults: "" for strings, true for
 * the first-visit and both notification switches, 0 for the push expiry time.
 */
package com.netease.house.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and login state, all in one preferences file.
 */
public class HouseSharedPreference {

    /**
     * MODE_PRIVATE limits the file to this app; every helper below reads and writes this same
     * file.
     */
    private static final String PREFS_NAME = "house_preference";

    /**
     * These strings are the keys stored on disk, so renaming one makes the value saved under the
     * old key unreachable.
     */
    private static final String KEY_ACCOUNT_ID = "accountid";
    private static final String KEY_FIRST_INSERT = "isFirstInsert";
    private static final String KEY_NOTICE_VOICE = "noticeVoice";
    private static final String KEY_NOTICE_SHOCK = "noticeShock";
    private static final String KEY_PUSH_SIGNATURE = "pushSignature";
    private static final String KEY_PUSH_NONCE = "pushNonce";
    private static final String KEY_PUSH_EXPIRE_TIME = "pushExpireTime";
    private static final String KEY_SEARCH_HISTORY = "searchHistory";
    private static final String KEY_DETAIL_PHONE = "detailPhoneText";

    /**
     * Android hands back the same cached SharedPreferences object for the same name, so looking it
     * up on every call is cheap.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Accepts any key, so a caller's own key shares the file with the named keys above and must
     * not equal one of them.
     */
    public static String getSharedValue(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is written; its
     * boolean result is ignored here.
     */
    public static void setShraredValue(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * The URS account that last logged in; "" when none.
     */
    public static String getAccountId(Context context) {
        return getSharedValue(context, KEY_ACCOUNT_ID, "");
    }

    public static void setAccountId(Context context, String accountId) {
        setShraredValue(context, KEY_ACCOUNT_ID, accountId);
    }

    /**
     * True until the welcome pages have been shown once.
     */
    public static boolean getIsFirstInsert(Context context) {
        // Defaulting to true means a fresh install, with no stored key, counts as a first visit.
        return getPrefs(context).getBoolean(KEY_FIRST_INSERT, true);
    }

    public static void setIsFirstInsert(Context context, boolean isFirst) {
        getPrefs(context).edit().putBoolean(KEY_FIRST_INSERT, isFirst).commit();
    }

    /**
     * Notification sound switch, on by default.
     */
    public static boolean getNoticeVoice(Context context) {
        return getPrefs(context).getBoolean(KEY_NOTICE_VOICE, true);
    }

    public static void setNoticeVoice(Context context, boolean on) {
        getPrefs(context).edit().putBoolean(KEY_NOTICE_VOICE, on).commit();
    }

    /**
     * Notification vibration switch, on by default.
     */
    public static boolean getNoticeShock(Context context) {
        return getPrefs(context).getBoolean(KEY_NOTICE_SHOCK, true);
    }

    public static void setNoticeShock(Context context, boolean on) {
        getPrefs(context).edit().putBoolean(KEY_NOTICE_SHOCK, on).commit();
    }

    public static String getPushSignature(Context context) {
        return getSharedValue(context, KEY_PUSH_SIGNATURE, "");
    }

    public static void setPushSignature(Context context, String signature) {
        setShraredValue(context, KEY_PUSH_SIGNATURE, signature);
    }

    public static String getPushNonce(Context context) {
        return getSharedValue(context, KEY_PUSH_NONCE, "");
    }

    public static void setPushNonce(Context context, String nonce) {
        setShraredValue(context, KEY_PUSH_NONCE, nonce);
    }

    public static long getPushExpireTime(Context context) {
        // Returns 0 when no expiry has been stored yet.
        return getPrefs(context).getLong(KEY_PUSH_EXPIRE_TIME, 0);
    }

    public static void setPushExpireTime(Context context, long expireTime) {
        getPrefs(context).edit().putLong(KEY_PUSH_EXPIRE_TIME, expireTime).commit();
    }

    /**
     * Estate search history, comma-joined with the newest first; "" when empty.
     */
    public static String getSearchHistory(Context context) {
        return getSharedValue(context, KEY_SEARCH_HISTORY, "");
    }

    public static void setSearchHistory(Context context, String history) {
        setShraredValue(context, KEY_SEARCH_HISTORY, history);
    }

    /**
     * The phone number waiting for SMS verification on the profile screen.
     */
    public static String getDetailPhoneText(Context context) {
        return getSharedValue(context, KEY_DETAIL_PHONE, "");
    }

    public static void setDetailPhoneText(Context context, String phone) {
        setShraredValue(context, KEY_DETAIL_PHONE, phone);
    }
}
