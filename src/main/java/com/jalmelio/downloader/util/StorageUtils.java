/*
 * Reports the mount state and free space of primary external storage.
 */
package com.jalmelio.downloader.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * Returns free space in whole megabytes, or 0 when storage is not mounted. Before API 18 the
     * block count is cast to long before multiplying. E.g. 2,000,000 blocks of 4096 bytes gives
     * 7812 MB.
     */
    public static long getAvailableSpaceMb() {
        if (isExternalStorageMounted()) {
            long availableSize;
            StatFs statFs = new StatFs(getExternalStorageRoot());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            } else {
                availableSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
            return availableSize / 1024 / 1024;
        }
        return 0;
    }
}
