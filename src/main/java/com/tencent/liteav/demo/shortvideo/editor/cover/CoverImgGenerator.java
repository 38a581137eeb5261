/*
 * Extracts one frame from a video file with MediaMetadataRetriever and writes it as a JPEG.
 */
package com.tencent.liteav.demo.shortvideo.editor.cover;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CoverImgGenerator {

    /** Saves the video's frame at timeMs as a JPEG; false when no frame can be read. */
    public static boolean saveCoverBitmapAtTime(long timeMs, String videoPath, String coverPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so 1500 ms becomes 1500000 µs. The one-argument
            // form returns the nearest sync frame, not always the exact one.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
            if (frame == null) {
                return false;
            }
            // A cover path with no parent folder makes getParentFile() null; the catch below then
            // returns false.
            new File(coverPath).getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(coverPath)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The retriever is released on every path, and errors from release are swallowed so
            // they don't hide the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
