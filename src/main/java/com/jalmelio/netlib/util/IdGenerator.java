/*
 * A random UUID with its hyphens removed: 32 lowercase hex characters.
 */
package com.jalmelio.netlib.util;

import java.util.UUID;

/**
 * 设备标识缺失时生成的替代 id
 */
public class IdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
