package com.valtavo.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats timestamps for logs.
 */
public class DateFormatter {

    /**
     * Milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String format(long millis) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps ASCII digits. For example, 0 gives "1970-01-01 00:00:00" in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
