package com.netease.loginapi.util;

import android.content.Context;

import com.netease.loginapi.NEConfig;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * String helpers of the login protocol; the AES ones use the session key from initSdk.
 */
public final class StringUtil {

    /**
     * @return plain encrypted with the session key (Base64), or null on failure
     */
    public static String getAESEncryptString(Context context, String plain) {
        try {
            // The context is unused and the key comes from NEConfig; before init no key is stored,
            // so the call fails and returns null.
            return AESUtil.encrypt(plain, NEConfig.getKey());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return cipher (Base64) decrypted with the session key
     */
    public static String getAESDencryptString(Context context, String cipher) throws Exception {
        return AESUtil.desEncrypt(cipher, NEConfig.getKey());
    }

    /**
     * @return s as an int, or -1 when it is not a number
     */
    public static int parseInt(String s) {
        try {
            // Surrounding spaces are allowed: " 42 " gives 42, while null and "abc" give -1, the
            // same as "-1" itself.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Splits "a=b&c=d" (with sep "&") into a map; each pair is split at its first '='.
     */
    public static HashMap<String, String> splitUrl(String s, String sep) {
        HashMap<String, String> map = new HashMap<String, String>();
        // sep is matched literally, so "&" or "|" need no escaping; a pair without '=' is skipped,
        // a repeated key keeps its last value, and values are not URL-decoded.
        for (String pair : s.split(Pattern.quote(sep))) {
            int i = pair.indexOf('=');
            if (i >= 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }
}
