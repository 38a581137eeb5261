/*
 * Thin wrappers that send a tagged message to Android's debug and info log levels.
 */
package com.jallalix.video.util;

import android.util.Log;

public class LogUtils {

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}
}
