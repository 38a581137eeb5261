package com.cyranor.utilslibrary.utils;

import java.util.Locale;

/** mm:ss labels for positions and durations. */
public class TimeFormatter {

    /** Seconds as mm:ss. */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds as mm:ss. */
    public static String formatDuration(int millis) {
        return formatTime(millis / 1000);
    }
}
