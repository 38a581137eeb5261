/*
 * Saves and reads string values in one shared-preferences file, opening it again on every call
 * with MODE_MULTI_PROCESS. saveValue uses apply, which updates memory at once and writes to disk
 * in the background without reporting failure. In getValue, the third argument is the default
 * returned when the key is absent.
 */
package netlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static void saveValue(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("video_mode_sp", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getValue(Context context, String key,String value) {
        SharedPreferences pref = context.getSharedPreferences("video_mode_sp", Context.MODE_MULTI_PROCESS);
        return pref.getString(key, value);
    }
}
