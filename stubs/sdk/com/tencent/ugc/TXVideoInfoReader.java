/*
 * Stand-in for the short-video SDK's media info reader (com.tencent.ugc, closed LiteAV UGC SDK):
 * reads duration and size through the platform's MediaMetadataRetriever.
 */
package com.tencent.ugc;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class TXVideoInfoReader {
    private static final TXVideoInfoReader sInstance = new TXVideoInfoReader();

    public static TXVideoInfoReader getInstance() {
        return sInstance;
    }

    /** null when the file is missing. */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        info.duration = durationOf(path);
        return info;
    }

    static long durationOf(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
