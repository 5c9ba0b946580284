package org.apache.http.util;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for Apache HttpCore's EncodingUtils (the Apache HTTP library is no longer part of
 * Android): only getString, which the language and asset readers call.
 */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    /** Decodes the bytes in the given charset, or in the platform default when it is unknown. */
    public static String getString(byte[] data, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
