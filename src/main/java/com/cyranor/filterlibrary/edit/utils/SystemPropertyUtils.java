package com.cyranor.filterlibrary.edit.utils;

import java.lang.reflect.Method;

/** Reads Android system properties (android.os.SystemProperties is hidden, so by reflection). */
public class SystemPropertyUtils {

    public static String get(String key) {
        return get(key, "");
    }

    /** Returns def when the property is unset or cannot be read. */
    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class, String.class);
            return (String) m.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
