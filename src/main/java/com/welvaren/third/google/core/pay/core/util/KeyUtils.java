/*
 * Makes random alphanumeric keys and converts them to and from a stored form. encodeKey reverses
 * the text and Base64-encodes its UTF-8 bytes, and decodeKey undoes both steps in the opposite
 * order, so decodeKey(encodeKey(k)) returns k.
 */
package com.welvaren.third.google.core.pay.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Keys of the stored orders: a random key per order, kept in encoded form.
 */
public class KeyUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each character is drawn uniformly from the 62 in CHARS with SecureRandom. len 0 gives an
     * empty string, and a negative len fails in the StringBuilder constructor.
     */
    public static String generateKey(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String encodeKey(String key) {
        // Example: "abc" is reversed to "cba", which encodes to "Y2Jh". NO_WRAP keeps the result
        // on one line.
        return Base64.encodeToString(new StringBuilder(key).reverse().toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeKey(String encoded) {
        return new StringBuilder(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8)).reverse().toString();
    }
}
