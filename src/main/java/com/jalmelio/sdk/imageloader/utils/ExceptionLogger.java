/*
 * Sends swallowed exceptions to the image loader's error log.
 */
package com.jalmelio.sdk.imageloader.utils;

/**
 * 记录被吞掉的异常
 */
public class ExceptionLogger {

    public static void log(Throwable t) {
        LogUtils.e(t);
    }
}
