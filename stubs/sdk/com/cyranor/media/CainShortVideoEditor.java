/*
 * Stand-in for the closed native short-video editing engine (com.cyranor.media), which no
 * registry serves. It does the same cuts and mixes for mp4/m4a files by copying compressed
 * samples with the platform's MediaExtractor and MediaMuxer (no re-encoding).
 */
package com.cyranor.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CainShortVideoEditor {
    private static final String TAG = "CainShortVideoEditor";

    /** Copies startMs..startMs+durationMs of every track of input into output; 0 on success. */
    public int cutMedia(String input, String output, float startMs, float durationMs,
                        boolean dropAudio, boolean dropVideo, String format) {
        boolean ok = copy(output, new String[]{input, input},
                new String[]{dropVideo ? null : "video/", dropAudio ? null : "audio/"},
                (long) (startMs * 1000), (long) ((startMs + durationMs) * 1000));
        return ok ? 0 : -1;
    }

    /** The video alone, without its sound; null when it cannot be written. */
    public String splitVideoTrack(String path) {
        String output = path + "_video.mp4";
        return copy(output, new String[]{path}, new String[]{"video/"}, 0, Long.MAX_VALUE) ? output : null;
    }

    /** The sound from startS to endS seconds; null when it cannot be written. */
    public String audioCut(String path, float startS, float endS) {
        String output = path + "_cut.m4a";
        return copy(output, new String[]{path}, new String[]{"audio/"},
                (long) (startS * 1000000), (long) (endS * 1000000)) ? output : null;
    }

    /** The video's picture with the audio file's sound, both cut to durationS seconds. */
    public String audioVideoMix(String videoPath, String audioPath, long durationS) {
        String output = videoPath + "_mix.mp4";
        return copy(output, new String[]{videoPath, audioPath}, new String[]{"video/", "audio/"},
                0, durationS * 1000000) ? output : null;
    }

    public void release() {
    }

    /** Muxes, for each i, the first track of inputs[i] whose type starts with kinds[i] (null: none). */
    private static boolean copy(String output, String[] inputs, String[] kinds, long startUs, long endUs) {
        MediaMuxer muxer = null;
        MediaExtractor[] extractors = new MediaExtractor[inputs.length];
        try {
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                tracks[i] = -1;
                if (kinds[i] == null) {
                    continue;
                }
                extractors[i] = new MediaExtractor();
                extractors[i].setDataSource(inputs[i]);
                for (int t = 0; t < extractors[i].getTrackCount(); t++) {
                    MediaFormat format = extractors[i].getTrackFormat(t);
                    if (format.getString(MediaFormat.KEY_MIME).startsWith(kinds[i])) {
                        extractors[i].selectTrack(t);
                        extractors[i].seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        tracks[i] = muxer.addTrack(format);
                        break;
                    }
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < inputs.length; i++) {
                if (tracks[i] < 0) {
                    continue;
                }
                while (true) {
                    int size = extractors[i].readSampleData(buffer, 0);
                    long pts = extractors[i].getSampleTime();
                    if (size < 0 || pts > endUs) {
                        break;
                    }
                    if (pts >= startUs) {
                        info.set(0, size, pts - startUs, extractors[i].getSampleFlags());
                        muxer.writeSampleData(tracks[i], buffer, info);
                    }
                    extractors[i].advance();
                }
            }
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot write " + output, e);
            return false;
        } finally {
            for (MediaExtractor extractor : extractors) {
                if (extractor != null) {
                    extractor.release();
                }
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
