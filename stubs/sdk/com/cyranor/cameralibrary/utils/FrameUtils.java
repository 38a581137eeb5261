package com.cyranor.cameralibrary.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the camera library's frame store: the path of captured frame frameIndex, where
 * the filter library's frame capture writes it (UnPick_[index].png in the cache dir).
 */
public final class FrameUtils {

    private FrameUtils() {
    }

    public static String getFrame(Context context, int frameIndex) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return dir.getAbsolutePath() + File.separator + "UnPick_" + frameIndex + ".png";
    }
}
