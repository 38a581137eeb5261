/*
 * Stand-in for an unidentified obfuscated helper library (com.a.a.a, closed, no registry serves
 * it): a SharedPreferences wrapper, a(k, v) puts, b(k, def) gets, a(k) removes.
 */
package com.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class c {
    private final SharedPreferences prefs;

    public c(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void a(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            e.putString(key, value == null ? null : value.toString());
        }
        e.apply();
    }

    public Object b(String key, Object def) {
        Object v = prefs.getAll().get(key);
        return v == null ? def : v;
    }

    public void a(String key) {
        prefs.edit().remove(key).apply();
    }
}
