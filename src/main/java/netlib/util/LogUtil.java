package netlib.util;

import android.util.Log;

/**
 * Writes each message at verbose level under one fixed log tag.
 */
public class LogUtil {

    public static void log(String str) {
        Log.v("lucanss", str);
    }

}
