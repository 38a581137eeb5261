package com.jallalix.video.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times for comments and messages. */
public class TimeFormatter {

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** A server timestamp in seconds, formatted as formatTime does. */
    public static String formatTimestamp(long seconds) {
        return formatTime(seconds * 1000L);
    }
}
