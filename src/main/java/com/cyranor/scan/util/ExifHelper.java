package com.cyranor.scan.util;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Exif辅助类
 */
final class ExifHelper {

    private static final String TAG = "a";

    private ExifHelper() {

    }


    /**
     * 获取Exif信息
     * @see ExifInterface
     *
     * @param path 文件
     * @return ExifInterface，路径为空时返回null
     * @throws IOException exceptions
     */
    public static ExifInterface openExif(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new ExifInterface(path);
    }

}
