/*
 * Holds two shared UTC timestamp formats that differ only in the three-digit millisecond field.
 */
package app.geo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class IsoTimestampFormats {
    public static final SimpleDateFormat utcMillisFormat;
    public static final SimpleDateFormat utcSecondsFormat;

    static {
        // Locale.US keeps the digits ASCII whatever the device locale; the quoted 'Z' is a plain
        // literal, so UTC must be set below for it to hold.
        Locale us = Locale.US;
        utcMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", us);
        utcSecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", us);
        utcMillisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcSecondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
