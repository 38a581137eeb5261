/*
 * Copies a music file's first audio track into a new MPEG-4 file without re-encoding, and loops it
 * from the start until the requested length. Timestamps are shifted so each pass follows the last.
 */
package com.cyranor.filterlibrary.edit.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Fits a piece of music to a video's length by playing it again from the start until then. */
public class MusicCutter {

    /** An m4a of durationMs made of music repeated; null when the music cannot be read. */
    public String fitToDuration(String musicPath, long durationMs) {
        // The output sits beside the input, named from its path and the length.
        String output = musicPath + "_" + durationMs + ".m4a";
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(musicPath);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    track = i;
                }
            }
            if (track < 0) {
                return null;
            }
            extractor.selectTrack(track);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            // Each compressed sample must fit in this 256 KiB buffer.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long endUs = durationMs * 1000;
            long offsetUs = 0;
            long lastUs = 0;
            while (offsetUs < endUs) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    // Reaching the end with no sample read since the last restart stops the loop,
                    // so an empty track cannot loop forever.
                    if (lastUs == 0) {
                        break;
                    }
                    // If a pass's last sample is at 2,976,000 us, the next pass gets offset
                    // 2,976,001, so its first sample, at 0, lands just after it and timestamps
                    // keep rising.
                    offsetUs += lastUs;
                    lastUs = 0;
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    continue;
                }
                long pts = offsetUs + extractor.getSampleTime();
                // Samples at or after endUs are dropped, so the output ends before durationMs.
                if (pts >= endUs) {
                    break;
                }
                info.set(0, size, pts, extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                lastUs = extractor.getSampleTime() + 1;
                extractor.advance();
            }
            // stop finalizes the file; the release in finally runs either way, and any failure of
            // the release itself is ignored.
            muxer.stop();
            return output;
        } catch (IOException | RuntimeException e) {
            Log.e("MusicCutter", "cannot fit " + musicPath, e);
            return null;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
