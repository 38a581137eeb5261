package com.cyranor.video.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.cyranor.utilslibrary.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Saves a made video into the phone's camera album (DCIM/Camera) and tells the media scanner.
 */
public final class LocalSaver {

    private LocalSaver() {
    }

    /** Copies the video at path into the album; false when it is missing or the copy fails. */
    public static boolean save(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File target = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            FileUtils.copyFile(path, target.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{target.getAbsolutePath()},
                new String[]{"video/mp4"}, null);
        return true;
    }
}
