package com.netease.loginapi.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the login protocol. Keys are Base64 DER (public X.509, private PKCS#8); cipher text and
 * signatures are Base64.
 */
public final class NetEaseSignUtil {

    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String SIGNATURE = "SHA1withRSA";

    /**
     * @return Base64 of data encrypted with the public key
     */
    public static String encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
        // PKCS1 padding takes 11 bytes, so data may be at most the modulus size minus 11, e.g. 117
        // bytes for a 1024-bit key, or doFinal throws.
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /**
     * @param data Base64 cipher text
     * @return the plain text (UTF-8) decrypted with the private key
     */
    public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, toPrivateKey(privateKey));
        // A wrong key or altered cipher text makes doFinal throw BadPaddingException, which
        // reaches the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    /**
     * Signs the UTF-8 bytes of src.
     * @return Base64 signature, or null on error
     */
    public static String generateSHA1withRSASigature(String privateKey, String src) {
        try {
            Signature signature = Signature.getInstance(SIGNATURE);
            signature.initSign(toPrivateKey(privateKey));
            signature.update(src.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any error, including a malformed key, gives null instead of an exception, so callers
            // must test the result.
            return null;
        }
    }

    /**
     * @param sign Base64 signature over the UTF-8 bytes of src
     * @return true only when the signature is valid for the public key
     */
    public static boolean verifySHA1withRSASigature(String publicKey, String sign, String src) {
        try {
            Signature signature = Signature.getInstance(SIGNATURE);
            signature.initVerify(toPublicKey(publicKey));
            signature.update(src.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a bad key to a malformed Base64 signature, counts as not verified.
            return false;
        }
    }

    private static PublicKey toPublicKey(String key) throws Exception {
        // The key string holds only Base64 of the DER bytes, with no PEM header lines; anything
        // else fails to decode or parse.
        return KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
    }

    private static PrivateKey toPrivateKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
    }
}
