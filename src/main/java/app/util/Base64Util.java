/*
 * Static helpers around android.util.Base64; the private constructor keeps the class from being
 * instantiated.
 */
package app.util;

import android.util.Base64;

/**
 * Base64 text for binary data, through android.util.Base64 with its default alphabet and no line breaks.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /**
     * NO_WRAP keeps the result on one line, so it fits in a single string field or header.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Reads text made by encode; throws IllegalArgumentException for text that is not Base64.
     */
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
