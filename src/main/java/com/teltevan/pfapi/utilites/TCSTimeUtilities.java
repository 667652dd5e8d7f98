/*
 * Formats dates as UTC timestamp strings.
 */
package com.teltevan.pfapi.utilites;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TCSTimeUtilities {

    /**
     * ISO 8601 in UTC, for example 2016-03-01T14:05:09Z.
     */
    public static String GetUTCdatetimeAsString(Date date) {
        // A new formatter per call shares none between threads; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
