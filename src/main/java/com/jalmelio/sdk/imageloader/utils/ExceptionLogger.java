package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

/** Logs a caught exception that the caller goes on past. */
public class ExceptionLogger {

    public static void log(Throwable e) {
        Log.w("ExceptionLogger", e);
    }
}
