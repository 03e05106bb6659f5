/*
 * Computes the MD5 digest of text as lower-case hex; BasicWsApi hashes passwords with it before
 * sending.
 */
package com.zalrelor.uac.android.common.util;

import java.security.MessageDigest;

public class EncryptUtils {

    // Lower-case hex MD5 of the UTF-8 text, "" for null
    public static String getMD5String(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, and %02x pads it to two digits (10
                // becomes "0a"), so the result has 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e("EncryptUtils", "md5 failed(Exception)", e);
            // A failure gives "", the same as null input, so callers can't tell the two apart.
            return "";
        }
    }
}
