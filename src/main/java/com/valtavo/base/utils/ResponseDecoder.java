package com.valtavo.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Undoes the config response's transport encoding: the body is the Base64 of the JSON text.
 */
public class ResponseDecoder {

    /**
     * Throws IllegalArgumentException when the text is not Base64; callers catch it.
     */
    public static String decode(String response) {
        // Base64.DEFAULT accepts line breaks in the body; bytes that are not valid UTF-8 become
        // replacement characters instead of failing.
        return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
