/*
 * Process-wide holder of the "setting" SharedPreferences file, with typed get and put helpers for
 * int, boolean and long values.
 */
package com.jallalix.video.misc.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallalix.video.DemoApplication;

public class SettingManager {

    /**
     * Opened once, when the single instance is built, so DemoApplication.getAppContext() must
     * already return a context before the first getInstance call.
     */
    SharedPreferences prefs = DemoApplication.getAppContext().getSharedPreferences("setting", Context.MODE_PRIVATE);

    private static SettingManager instance;

    private SettingManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public void putInt(String key, int value) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        edit.commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }


    public void putBoolean(String key, boolean value) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public boolean getBoolean(String key, Boolean defValue) {
        // defValue is a boxed Boolean that gets unboxed, so passing null throws
        // NullPointerException.
        return prefs.getBoolean(key, defValue);
    }

    public void putLong(String key, long value) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

}
