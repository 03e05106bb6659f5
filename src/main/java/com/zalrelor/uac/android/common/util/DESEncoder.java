/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as single-line Base64. encB64 and decB64 undo each other when given the same key, and
 * both build their cipher through one shared helper.
 */
package com.zalrelor.uac.android.common.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with a key made from the given text (its MD5), results carried as Base64; stored passwords
 * are kept this way.
 */
public class DESEncoder {

    public static String encB64(String plain, String key) throws Exception {
        // A null plain text passes through as null, just as decB64 does for a null cipher.
        if (plain == null) {
            return null;
        }
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String decB64(String cipher, String key) throws Exception {
        if (cipher == null) {
            return null;
        }
        // Input not produced by encB64 with the same key makes decode or doFinal throw, and the
        // exception goes to the caller.
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(
                android.util.Base64.decode(cipher, android.util.Base64.NO_WRAP));
        return new String(data, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // String.valueOf turns a null key into the text "null", so a null key still gives a
        // cipher. The digest has 16 bytes, and DESKeySpec takes only the first 8 as the key.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(md5)));
        return cipher;
    }
}
