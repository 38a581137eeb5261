package com.hw.videoprocessor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.hw.videoprocessor.util.g;

import java.nio.ByteBuffer;

/**
 * Stand-in for the VideoProcessor library (not served by a registry): cutVideo copies the
 * samples of src between startMs and endMs into the mp4 dst, without re-encoding, reporting
 * progress to the listener.
 */
public final class VideoProcessor {

    private VideoProcessor() {
    }

    @SuppressLint("WrongConstant")
    public static void cutVideo(Context context, String src, String dst, int startMs, int endMs, g listener) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] trackMap = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackMap.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            long startUs = startMs * 1000L;
            long endUs = endMs * 1000L;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > endUs) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = Math.max(0, time - startUs);
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
                if (listener != null && endUs > startUs) {
                    listener.a(Math.min(1f, Math.max(0f, (time - startUs) / (float) (endUs - startUs))));
                }
                extractor.advance();
            }
            if (listener != null) {
                listener.a(1f);
            }
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (IllegalStateException ignored) {
                }
                muxer.release();
            }
        }
    }
}
