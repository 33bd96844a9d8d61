/*
 * Small helpers for lists, session ids and the tracker's single date text form. dateTimeFormat and
 * stringToDate share one pattern, so a stored time reads back as a Date.
 */
package com.alnonia.mobiledissector.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class BasicHelper {

    private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    public static ArrayList<String> toList(String[] array) {
        // Copies the array into a resizable ArrayList, since Arrays.asList alone gives a
        // fixed-size list.
        return new ArrayList<String>(Arrays.asList(array));
    }

    public static String dateTimeFormat(Date date) {
        // A new SimpleDateFormat is built on each call, so no instance is shared, since the class
        // is not thread-safe. The device's default time zone applies, and milliseconds are
        // dropped.
        return new SimpleDateFormat(DATEFORMAT, Locale.US).format(date);
    }

    /**
     * @return the date, or null for an empty or unreadable text
     */
    public static Date stringToDate(String text) {
        try {
            return new SimpleDateFormat(DATEFORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String generateSessionID() {
        // A random version-4 UUID, as 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }
}
