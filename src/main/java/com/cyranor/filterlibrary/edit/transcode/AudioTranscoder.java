package com.cyranor.filterlibrary.edit.transcode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Carries one audio track into the output. The video's compressed audio (AAC in an mp4) is
 * copied sample by sample, trimmed to the same range as the video, with its own format; the
 * requested output format only names the codec the muxer expects.
 */
public class AudioTranscoder {
    private static final int BUFFER_SIZE = 256 * 1024;

    private final MediaExtractor extractor;
    private final int trackIndex;
    private final MediaFormat outputFormat;
    private final QueuedMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
    private long trimStartUs;
    private long trimEndUs;
    private boolean finished;

    public AudioTranscoder(MediaExtractor extractor, int trackIndex, MediaFormat outputFormat, QueuedMuxer muxer) {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.outputFormat = outputFormat;
        this.muxer = muxer;
    }

    /** Keeps only startMs..endMs; endMs 0 keeps all after startMs. */
    public void setTrimTime(long startMs, long endMs) {
        trimStartUs = startMs * 1000;
        trimEndUs = endMs * 1000;
    }

    /** Audio in another codec than the output's is left out: the output is then video only. */
    public void setup() {
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        if (!outputFormat.getString(MediaFormat.KEY_MIME).equals(format.getString(MediaFormat.KEY_MIME))) {
            muxer.setOutputMode(1);
            finished = true;
            return;
        }
        extractor.selectTrack(trackIndex);
        muxer.setOutputFormat(QueuedMuxer.AUDIO, format);
    }

    /** Copies the next audio sample; false when the next sample belongs to another track. */
    public boolean stepPipeline() {
        if (finished) {
            return false;
        }
        int track = extractor.getSampleTrackIndex();
        if (track < 0) {
            finished = true;
            return false;
        }
        if (track != trackIndex) {
            return false;
        }
        long pts = extractor.getSampleTime();
        if (trimEndUs > 0 && pts > trimEndUs) {
            extractor.unselectTrack(trackIndex);
            finished = true;
            return false;
        }
        int size = extractor.readSampleData(buffer, 0);
        if (pts >= trimStartUs && size > 0) {
            info.set(0, size, pts - trimStartUs, extractor.getSampleFlags());
            muxer.writeSampleData(QueuedMuxer.AUDIO, buffer, info);
        }
        extractor.advance();
        return true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void release() {
    }
}
