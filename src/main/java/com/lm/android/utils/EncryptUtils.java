/*
 * Computes MD5 digests of strings and renders the digest bytes as upper-case hex through
 * bytes2HexString.
 */
package com.lm.android.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests. */
public class EncryptUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private EncryptUtils() {
    }

    /** MD5 of the string's UTF-8 bytes as upper-case hex (32 characters); "" for null. */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytes2HexString(md.digest(data.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked, keeping the signature free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    static String bytes2HexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The byte is sign-extended before the shift, and masking with 0x0f keeps only its
            // high nibble, so byte -1 (0xFF) gives 'F' then 'F' instead of a negative index.
            out[2 * i] = HEX_DIGITS[(bytes[i] >>> 4) & 0x0f];
            out[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
