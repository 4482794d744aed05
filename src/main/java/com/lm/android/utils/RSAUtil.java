/*
 * Encrypts a string with an RSA public key built from its modulus and exponent, and returns the
 * ciphertext as lower-case hex.
 */
package com.lm.android.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/** RSA encryption with a public key given as modulus and exponent. */
public class RSAUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private RSAUtil() {
    }

    /**
     * Encrypts the text's UTF-8 bytes with RSA/ECB/PKCS1Padding under the public key
     * (modulus, exponent) and returns the cipher bytes as lower-case hex.
     */
    public static String encryptByPublicKey(String text, BigInteger modulus, BigInteger exponent) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding limits the input to the key's byte length minus 11, which is 117
        // UTF-8 bytes for a 1024-bit key, and longer text makes doFinal throw; the padding is
        // random, so the same text encrypts differently on each call.
        byte[] encrypted = cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
        // Two hex characters per byte, so the 128 cipher bytes of a 1024-bit key give 256
        // characters.
        char[] out = new char[encrypted.length * 2];
        for (int i = 0; i < encrypted.length; i++) {
            out[2 * i] = HEX_DIGITS[(encrypted[i] >>> 4) & 0x0f];
            out[2 * i + 1] = HEX_DIGITS[encrypted[i] & 0x0f];
        }
        return new String(out);
    }
}
