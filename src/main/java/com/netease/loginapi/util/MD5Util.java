/*
 * Hashes the UTF-8 bytes of a string with MD5. Each digest byte is written as two lower-case hex
 * digits, high half first. Checked lookup and encoding exceptions become IllegalStateException.
 */
package com.netease.loginapi.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public final class MD5Util {

    /**
     * @return the MD5 of the UTF-8 bytes of s as 32 lower-case hex characters
     */
    public static String convertToMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask after the shift removes the sign bits. For byte 0xA5 (-91), >> 4 gives
                // -6, and & 0xf then gives 10, written 'a'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
