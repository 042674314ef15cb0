package com.netease.loginapi.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/NoPadding with the text zero-padded to whole blocks; the key string's bytes are both the
 * key and the IV (so the key must be 16 ASCII characters, as createKey makes). Cipher text is Base64.
 */
public final class AESUtil {

    private static final String TRANSFORMATION = "AES/CBC/NoPadding";
    private static final String KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return a random 16-character key for AES-128
     */
    public static String createKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // 62 ASCII characters, so the UTF-8 bytes of a key are exactly 16.
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Encrypts UTF-8 text.
     * @return Base64 cipher text
     */
    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        int blockSize = cipher.getBlockSize();
        byte[] dataBytes = data.getBytes("UTF-8");
        int length = dataBytes.length;
        if (length % blockSize != 0) {
            // Rounds up to a whole block: 20 bytes with blockSize 16 become 32, with 12 zero bytes
            // added; 16 stays 16 and 0 stays 0.
            length += blockSize - (length % blockSize);
        }
        byte[] plain = new byte[length];
        System.arraycopy(dataBytes, 0, plain, 0, dataBytes.length);

        byte[] keyBytes = key.getBytes("UTF-8");
        // The key must be 16, 24 or 32 bytes and the IV exactly 16, so only a 16-byte key passes;
        // otherwise init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(keyBytes));
        return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 cipher text made by {@link #encrypt}; the trailing zero padding is dropped.
     */
    public static String desEncrypt(String data, String key) throws Exception {
        // NO_WRAP matches encrypt; cipher text whose length is not a multiple of 16 makes doFinal
        // throw IllegalBlockSizeException.
        byte[] encrypted = Base64.decode(data, Base64.NO_WRAP);
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(keyBytes));
        byte[] plain = cipher.doFinal(encrypted);
        int length = plain.length;
        // Drops every trailing 0 byte, which removes the padding added in encrypt.
        while (length > 0 && plain[length - 1] == 0) {
            length--;
        }
        return new String(plain, 0, length, "UTF-8");
    }
}
