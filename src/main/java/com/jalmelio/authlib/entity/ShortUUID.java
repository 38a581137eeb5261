package com.jalmelio.authlib.entity;

import java.util.UUID;

/**
 * A random id that stands in for a device value the system withholds.
 */
public class ShortUUID {
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
