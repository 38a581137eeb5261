/*
 * Stand-in for the closed native movie decoder of com.cyranor.media, which no registry serves.
 * It decodes the same frames into the given Surface with the platform's MediaExtractor and
 * MediaCodec; glReadPixels reads into the bound pixel-pack buffer as the native call did.
 */
package com.cyranor.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES30;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class MoviePlayer {
    private static final long TIMEOUT_US = 10000;

    private MediaExtractor extractor;
    private MediaFormat format;
    private MediaCodec decoder;
    private boolean inputDone;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /** Reads the file's first video track; false when it has none or cannot be read. */
    public boolean open(String path) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("MoviePlayer", "cannot open " + path, e);
        }
        return false;
    }

    /** Frames are drawn into surface from now on. */
    public void setSurface(Surface surface) {
        try {
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (Exception e) {
            Log.e("MoviePlayer", "no decoder", e);
            decoder = null;
        }
    }

    /** Decodes on to the frame at timeMs and draws it; waits at most timeoutMs per step. */
    public int decode(int timeMs, int rotation, int timeoutMs) {
        return decodeTo(timeMs * 1000L, timeoutMs) ? 0 : -1;
    }

    /** Jumps to the key frame before seconds and decodes on to the frame at seconds. */
    public void seekAccurate(float seconds) {
        if (decoder == null) {
            return;
        }
        long target = (long) (seconds * 1000000);
        extractor.seekTo(target, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();
        inputDone = false;
        decodeTo(target, 50);
    }

    private boolean decodeTo(long targetUs, int timeoutMs) {
        if (decoder == null) {
            return false;
        }
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 1) * 20L;
        while (System.currentTimeMillis() < deadline) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out >= 0) {
                boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean reached = info.presentationTimeUs >= targetUs || last;
                decoder.releaseOutputBuffer(out, reached && info.size > 0);
                if (reached) {
                    return info.size > 0;
                }
            }
        }
        return false;
    }

    public void close() {
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
    }

    public void release() {
        close();
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /** Reads the bound frame buffer into the bound pixel-pack buffer (offset 0). */
    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
        GLES30.glReadPixels(x, y, width, height, format, type, 0);
    }
}
