/*
 * Static wrappers around SharedPreferences: account strings go in the fixed file "mx_account_sp"
 * and booleans in a file named by the caller, all opened with MODE_MULTI_PROCESS.
 */
package com.library.auth.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences util
 */
public class SharedPrefUtil {

    public static void saveAccountValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("mx_account_sp",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk asynchronously, without
        // reporting failure.
        editor.apply();
    }

    public static String getAccountValue(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("mx_account_sp",
                Context.MODE_MULTI_PROCESS);
        // Returns defValue when the key has never been saved.
        return sp.getString(key, defValue);
    }

    public static void savePrefBoolean(Context context, String fileName, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The share screen reads task_share_theme from the file "tm_jalmelio" through this, with false
     * as the default.
     */
    public static boolean getPrefBoolean(Context context, String fileName, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(key, defValue);
    }
}
