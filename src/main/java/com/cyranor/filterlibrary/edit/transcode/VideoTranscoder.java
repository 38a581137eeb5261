/*
 * Decodes and re-encodes one video track without blocking. setup builds the encoder and its input
 * surface, makes that surface current, then builds a decoder whose output Surface feeds the
 * callback's texture. Each stepPipeline call drains the encoder into the QueuedMuxer, drains the
 * decoder by rendering, drawing and swapping frames, and feeds the decoder from the extractor.
 * isFinished turns true once the encoder reports end of stream. Trim bounds and speed are applied
 * to timestamps on the way through.
 */
package com.cyranor.filterlibrary.edit.transcode;

import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cyranor.filterlibrary.lottie.render.SurfaceRenderer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes one video track into the callback's texture and encodes what the GL chain then draws
 * on the encoder's surface. Each frame: the decoder's picture is latched, handed to the callback
 * (which draws the chain), stamped and swapped into the encoder.
 */
public class VideoTranscoder {
    /**
     * Zero makes every dequeue return at once, so stepPipeline never waits on a codec.
     */
    private static final long TIMEOUT_US = 0;

    private final MediaExtractor extractor;
    private final int trackIndex;
    private final MediaFormat outputFormat;
    private final QueuedMuxer muxer;
    private final TranscodeCallback callback;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec decoder;
    private MediaCodec encoder;
    private SurfaceRenderer encoderSurface;
    private OutputSurface decoderSurface;
    private long durationUs;
    private long trimStartUs;
    private long trimEndUs;
    private float speed = 1f;
    private boolean extractorDone;
    private boolean decoderDone;
    private boolean encoderDone;

    public VideoTranscoder(MediaExtractor extractor, int trackIndex, MediaFormat outputFormat,
                           QueuedMuxer muxer, TranscodeCallback callback) {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.outputFormat = outputFormat;
        this.muxer = muxer;
        this.callback = callback;
    }

    /** Keeps only startMs..endMs of the source; endMs 0 keeps all after startMs. */
    public void setTrimTime(long startMs, long endMs) {
        // Stored in microseconds, the unit of MediaExtractor and MediaCodec timestamps.
        trimStartUs = startMs * 1000;
        trimEndUs = endMs * 1000;
    }

    /** Playback speed of the output: 2 makes it twice as fast. */
    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public void setup() throws IOException {
        extractor.selectTrack(trackIndex);
        if (trimStartUs > 0) {
            // Seeking to the previous sync frame lets the decoder start on a key frame; frames
            // before trimStartUs are still decoded but not drawn.
            extractor.seekTo(trimStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
        durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;
        if (trimEndUs > 0) {
            durationUs = Math.min(durationUs, trimEndUs);
        }
        // For a 10 s track trimmed to 2000..8000 ms, this gives min(10,000,000, 8,000,000) -
        // 2,000,000 = 6,000,000 us, the length of the kept part.
        durationUs -= trimStartUs;

        encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME));
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created between configure and start; making its context
        // current gives the callback's texture, created through getSurface below, a GL context.
        encoderSurface = new SurfaceRenderer(encoder.createInputSurface());
        encoderSurface.makeCurrent();
        encoder.start();

        int rotation = inputFormat.containsKey("rotation-degrees") ? inputFormat.getInteger("rotation-degrees") : 0;
        // Size and crop go to the callback before the decoder is configured against its surface.
        callback.onSizeChanged(inputFormat.getInteger(MediaFormat.KEY_WIDTH), inputFormat.getInteger(MediaFormat.KEY_HEIGHT), rotation);
        callback.onCropChanged(new RectF(0, 0, 1, 1));
        decoderSurface = new OutputSurface(callback);
        decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(inputFormat, decoderSurface.getSurface(), null, 0);
        decoder.start();
    }

    /** One step of work; false when nothing could move on this time. */
    public boolean stepPipeline() {
        boolean busy = false;
        // Encoder output is drained first so it has room for the frames the decoder then renders;
        // busy reports whether any stage made progress.
        while (drainEncoder()) {
            busy = true;
        }
        while (drainDecoder()) {
            busy = true;
        }
        while (feedDecoder()) {
            busy = true;
        }
        return busy;
    }

    private boolean feedDecoder() {
        if (extractorDone) {
            return false;
        }
        int track = extractor.getSampleTrackIndex();
        // When the extractor's current sample belongs to another track, nothing is fed and the
        // extractor is not advanced; a negative index means no samples are left.
        if (track >= 0 && track != trackIndex) {
            return false;
        }
        int index = decoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        long pts = extractor.getSampleTime();
        // End of input, or the first sample past trimEndUs, queues an empty end-of-stream buffer
        // instead of data.
        if (track < 0 || (trimEndUs > 0 && pts > trimEndUs)) {
            extractorDone = true;
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return false;
        }
        ByteBuffer buffer = decoder.getInputBuffer(index);
        int size = extractor.readSampleData(buffer, 0);
        decoder.queueInputBuffer(index, 0, size, pts, extractor.getSampleFlags());
        extractor.advance();
        return true;
    }

    private boolean drainDecoder() {
        if (decoderDone) {
            return false;
        }
        int index = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        if (index < 0) {
            // A format change counts as progress so the loop asks again; no buffer, or any other
            // info code, ends this round.
            return index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            decoder.releaseOutputBuffer(index, false);
            // The encoder takes its input from a surface, so its end of stream is signalled here
            // rather than queued as a buffer.
            encoder.signalEndOfInputStream();
            decoderDone = true;
            return false;
        }
        boolean render = bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= trimStartUs;
        decoder.releaseOutputBuffer(index, render);
        if (render) {
            // With trimStartUs 2,000,000 and speed 2, a frame at 5,000,000 us becomes (5,000,000 -
            // 2,000,000) / 2 = 1,500,000 us, set as 1,500,000,000 ns on the encoder surface.
            long pts = (long) ((bufferInfo.presentationTimeUs - trimStartUs) / speed);
            // Releasing with render true sends the picture to the surface; waiting for it before
            // drawing makes the chain draw this frame rather than the previous one.
            decoderSurface.awaitNewImage();
            decoderSurface.drawImage(pts, (long) (durationUs / speed));
            encoderSurface.setPresentationTime(pts * 1000);
            encoderSurface.swapBuffers();
        }
        return true;
    }

    private boolean drainEncoder() {
        if (encoderDone) {
            return false;
        }
        int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            muxer.setOutputFormat(QueuedMuxer.VIDEO, encoder.getOutputFormat());
            return true;
        }
        if (index < 0) {
            return false;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            encoderDone = true;
            // Setting size to 0 keeps the end-of-stream buffer from being written below.
            bufferInfo.set(0, 0, 0, bufferInfo.flags);
        }
        // Codec config buffers hold no frame; the muxer gets that data through the output format.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
            muxer.writeSampleData(QueuedMuxer.VIDEO, encoder.getOutputBuffer(index), bufferInfo);
        }
        encoder.releaseOutputBuffer(index, false);
        return true;
    }

    public boolean isFinished() {
        return encoderDone;
    }

    public void release() {
        if (decoderSurface != null) {
            decoderSurface.release();
        }
        if (decoder != null) {
            decoder.stop();
            decoder.release();
        }
        if (encoderSurface != null) {
            encoderSurface.release();
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
        }
    }
}
