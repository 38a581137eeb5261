/*
 * Buffers encoded samples until the formats of all needed tracks are known, then adds the tracks,
 * starts the MediaMuxer and flushes the buffer. Later samples go straight through. Both public
 * writing methods lock the instance, so no sample can be written between start and the flush.
 */
package com.cyranor.filterlibrary.edit.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds samples back until every expected track's format is known, then starts the muxer and
 * writes them in order.
 */
public class QueuedMuxer {
    public static final int VIDEO = 0;
    public static final int AUDIO = 1;

    private final MediaMuxer muxer;
    /** 0: audio and video, 1: video only. */
    private int outputMode;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;
    private final List<Sample> queue = new ArrayList<>();

    /**
     * Copies bytes offset..offset+size into its own buffer with offset 0, because the codec may
     * reuse the source buffer once it is released; it also moves the source's position and limit.
     */
    private static class Sample {
        final int type;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Sample(int type, ByteBuffer source, MediaCodec.BufferInfo from) {
            this.type = type;
            data = ByteBuffer.allocate(from.size);
            source.position(from.offset);
            source.limit(from.offset + from.size);
            data.put(source);
            data.flip();
            info.set(0, from.size, from.presentationTimeUs, from.flags);
        }
    }

    public QueuedMuxer(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    public void setOutputMode(int mode) {
        outputMode = mode;
    }

    public synchronized void setOutputFormat(int type, MediaFormat format) {
        if (type == VIDEO) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
        // Mode 0 needs both formats and mode 1 only video; until the needed ones are present, the
        // call only stores the format.
        if (videoFormat == null || (outputMode == 0 && audioFormat == null)) {
            return;
        }
        // Tracks must be added before start; the indices returned here are what track() maps
        // sample types to.
        videoTrack = muxer.addTrack(videoFormat);
        if (outputMode == 0) {
            audioTrack = muxer.addTrack(audioFormat);
        }
        muxer.start();
        started = true;
        for (Sample sample : queue) {
            muxer.writeSampleData(track(sample.type), sample.data, sample.info);
        }
        queue.clear();
    }

    public synchronized void writeSampleData(int type, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track(type), data, info);
        } else {
            queue.add(new Sample(type, data, info));
        }
    }

    private int track(int type) {
        return type == VIDEO ? videoTrack : audioTrack;
    }
}
