/*
 * Concatenates mp4 files by copying their compressed samples into one MediaMuxer output without
 * decoding them. The first input decides the output tracks: at most one video and one audio track
 * are added, and each later file's tracks are mapped onto them by kind. Each file's timestamps are
 * shifted by a running offset, so its samples come after the previous file's last sample. The
 * listener hears the start, a progress call after each file and finally the success flag, all on
 * the calling thread.
 */
package com.cyranor.filterlibrary.multimedia;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins mp4 files made with the same encoder settings into one, in list order: each file's
 * samples follow the previous file's, copied without re-encoding. The first file's tracks set
 * the output's tracks.
 */
public class VideoCombiner {

    public interface CombineListener {
        void onCombineStart();

        void onCombineProgress(int current, int total);

        void onCombineFinished(boolean success);
    }

    private final List<String> inputs;
    private final String output;
    private final CombineListener listener;

    public VideoCombiner(List<String> inputs, String output, CombineListener listener) {
        this.inputs = inputs;
        this.output = output;
        this.listener = listener;
    }

    /** Runs on the calling thread; the listener hears the start, each file, and the result. */
    public void combineVideo() {
        listener.onCombineStart();
        MediaMuxer muxer = null;
        MediaExtractor extractor = null;
        boolean success = false;
        try {
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = -1;
            int audioTrack = -1;
            long offsetUs = 0;
            // This one buffer is reused for every read, so each sample must fit in its 2 MiB.
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int f = 0; f < inputs.size(); f++) {
                extractor = new MediaExtractor();
                extractor.setDataSource(inputs.get(f));
                int[] outTrack = new int[extractor.getTrackCount()];
                for (int t = 0; t < extractor.getTrackCount(); t++) {
                    MediaFormat format = extractor.getTrackFormat(t);
                    // Any track whose mime type does not start with "video/" counts as the audio
                    // kind.
                    boolean video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
                    // Only the first file adds tracks; a second track of the same kind in it gets
                    // no output track.
                    if (f == 0) {
                        if (video && videoTrack < 0) {
                            videoTrack = muxer.addTrack(format);
                        } else if (!video && audioTrack < 0) {
                            audioTrack = muxer.addTrack(format);
                        }
                    }
                    // In later files a track takes the first file's track of its kind; if that
                    // kind was absent (index -1), the track is not selected and its samples are
                    // skipped.
                    outTrack[t] = video ? videoTrack : audioTrack;
                    if (outTrack[t] >= 0) {
                        extractor.selectTrack(t);
                    }
                }
                if (f == 0) {
                    // The muxer takes samples only after start, and start must follow every
                    // addTrack, so it runs once, after the first file's tracks are set.
                    muxer.start();
                }
                long lastUs = 0;
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    int track = outTrack[extractor.getSampleTrackIndex()];
                    long pts = extractor.getSampleTime();
                    // Example: if the first file's last sample is at 2,000,000 us, offsetUs
                    // becomes 2,033,000, so the second file's sample at 0 is written at 2,033,000
                    // us.
                    info.set(0, size, offsetUs + pts, extractor.getSampleFlags());
                    muxer.writeSampleData(track, buffer, info);
                    lastUs = Math.max(lastUs, pts);
                    extractor.advance();
                }
                extractor.release();
                extractor = null;
                // lastUs is the start time of the last sample, not the file's end, so 33000 us
                // (about one frame at 30 fps) is added to keep the next file from overlapping it.
                offsetUs += lastUs + 33000;
                listener.onCombineProgress(f + 1, inputs.size());
            }
            muxer.stop();
            success = true;
        } catch (Exception e) {
            Log.e("VideoCombiner", "combine failed", e);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
            if (muxer != null) {
                // A RuntimeException from release is swallowed so the finished callback below is
                // still reached.
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
        // Called after the finally block, so the listener hears the result exactly once, success
        // or not.
        listener.onCombineFinished(success);
    }
}
