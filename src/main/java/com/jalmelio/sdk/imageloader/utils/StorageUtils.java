/*
 * Reports the free space under a cache directory and compares the running Android version with the
 * Honeycomb levels.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.os.Build;
import android.os.StatFs;

import java.io.File;

/**
 * 磁盘缓存用的存储与系统版本判断
 */
public class StorageUtils {

    /** 目录所在分区的可用字节数, 读不到时为 0 */
    public static long getAvailableSpace(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // Available blocks times block size, for example 1000 blocks of 4096 bytes gives
            // 4,096,000 bytes.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isLegacyVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
