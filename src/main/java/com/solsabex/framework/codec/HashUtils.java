/*
 * Turns any string into a fixed-length lower-case hex MD5 digest that is suitable as a file or
 * cache key.
 */
package com.solsabex.framework.codec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable hash of a string (lower-case MD5 hex), e.g. a URL turned into a file name.
 */
public class HashUtils {

    public static String hash(String text) {
        // String.valueOf makes a null input hash like the text "null" instead of throwing.
        byte[] data = String.valueOf(text).getBytes(Charset.forName("UTF-8"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf after the shift keeps negative bytes in 0 to 15, so each byte
                // always gives exactly two hex characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(String.valueOf(text).hashCode());
        }
    }
}
