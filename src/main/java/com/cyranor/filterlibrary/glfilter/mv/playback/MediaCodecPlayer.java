/*
 * Decodes the video track of a file into an external OES texture one frame at a time, choosing the
 * frame from the elapsed playback time. setDataSource builds a TextureSource and an OutputSurface
 * around it. openSource then reads the track, records every sample time in FrameTimeIndex, and
 * opens either MoviePlayer or a MediaCodec decoder that draws into the OutputSurface's Surface,
 * depending on the static useMoviePlayer. renderFrame maps a timestamp to a sample time and
 * decodes until that frame is on the texture, and getTextureId hands the texture to the renderer.
 * Call setDataSource before renderFrame; release frees everything, including the texture surface.
 */
package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.cyranor.filterlibrary.edit.util.CodecBuffers;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.edit.transcode.OutputSurface;
import com.cyranor.media.MoviePlayer;

import java.nio.ByteBuffer;

/**
 * 采用{@link MediaCodec} 或者 {@link MoviePlayer}播放当前帧画面
 */
public class MediaCodecPlayer {
    public static final String TAG = "com.cyranor.filterlibrary.glfilter.mv.playback.MediaCodecPlayer";

    /**
     * 是否使用MoviePlayer去播放，默认使用
     */
    public static boolean useMoviePlayer = true;


    /**
     * Set only when MoviePlayer opened or the decoder started. renderFrame shows nothing while it
     * is false, and close stops the decoder only when it is true.
     */
    private boolean opened;

    private MediaExtractor extractor;
    private OutputSurface transcoder;
    private MediaCodec decoder;
    MediaFormat trackFormat;
    private int trackIndex;
    private TrackSelector.TrackInfo trackInfo;
    String path;

    // 帧时间索引
    FrameTimeIndex frameTimes = new FrameTimeIndex();
    // 裁剪的区域
    final RectF cropRect = new RectF(0, 0, 1, 1);
    // 旋转角度
    public int rotation = 0;

    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Zero makes each dequeue call return at once instead of blocking, so renderFrame polls input
     * and output inside its bounded loop.
     */
    private long dequeueTimeoutUs = 0;

    private TextureSource textureSource;

    boolean hasFrame = false;
    /**
     * Sample time last shown on the texture, or -1 when none. renderFrame returns early when the
     * requested sample equals it, so the same frame is not decoded twice in a row.
     */
    long lastFrameTime = -1;
    /**
     * Timestamp of the first renderFrame call. Later times are taken relative to it, so playback
     * starts at the first sample. openSource does not reset it.
     */
    private long firstTimeUs = -1L;

    MoviePlayer moviePlayer;

    /**
     * Set by close and cleared again by openSource, so renderFrame does nothing after release.
     */
    boolean released = false;

    /**
     * Must run on a thread with a current GL context, since TextureSource generates a GL texture
     * in its constructor.
     */
    public void setDataSource(String path) {
        this.path = path;
        textureSource = new TextureSource();
        transcoder = new OutputSurface(textureSource);
        openSource();
    }

    public RectF getCropRect() {
        return cropRect;
    }

    private void openSource() {
        // Frees the extractor, MoviePlayer and decoder from any earlier open but keeps the
        // transcoder, so the texture survives a reopen.
        close(false);
        try {
            released = false;
            opened = false;

            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            // 选择视频轨道
            trackInfo = TrackSelector.selectVideoTrack(extractor);
            trackIndex = trackInfo.index;
            trackFormat = extractor.getTrackFormat(trackIndex);

            // 添加轨道
            extractor.selectTrack(trackIndex);
            // 设置视频的方向
            int rdeg = 0;
            if (trackFormat.containsKey("rotation-degrees")) {
                rdeg = trackFormat.getInteger("rotation-degrees");
            }
            // Only 90 and 270 are stored. A value of 0 or 180, or a missing key, leaves rotation
            // as it was, which is 0 on a fresh instance.
            if (rdeg == 90 || rdeg == 270) {
                rotation = rdeg;
            }
            // 采集帧时间
            frameTimes.collectSampleTimes(extractor);
            // collectSampleTimes above seeks the extractor back to the start, so the MediaCodec
            // branch feeds samples from the first sync frame.
            if (useMoviePlayer) {
                // 使用MoviePlayer播放
                moviePlayer = new MoviePlayer();
                opened = moviePlayer.open(path);
                if (opened) {
                    moviePlayer.setSurface(transcoder.getSurface());
                }
                // MoviePlayer reads the file itself, so here the extractor is needed only for the
                // sample times.
                extractor.release();
                extractor = null;
            } else {
                // MediaCodec播放
                decoder = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
                decoder.configure(trackFormat, transcoder.getSurface(), null, 0);
                decoder.start();
                MediaFormat outputFormat = decoder.getOutputFormat();
                float l = 0.f;
                float t = 0.f;
                float r = 1.f;
                float b = 1.f;
                // Converts the decoder's crop window into a rectangle normalized by stride and
                // slice height. crop-right and crop-bottom are inclusive, hence the +1.
                if ((outputFormat != null) && outputFormat.containsKey(MediaFormat.KEY_STRIDE) && outputFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                    int stride = outputFormat.getInteger(MediaFormat.KEY_STRIDE);
                    int sliceHeight = outputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                    if (stride > 0 && sliceHeight > 0) {
                        int cropTop   = outputFormat.getInteger("crop-top");
                        int cropLeft  = outputFormat.getInteger("crop-left");
                        int cropRight = outputFormat.getInteger("crop-right")+1;
                        int cropBottom= outputFormat.getInteger("crop-bottom")+1;
                        final float sx = stride;
                        final float sy = sliceHeight;
                        l = cropLeft / sx;
                        t = cropTop / sy;
                        r = cropRight / sx;
                        b = cropBottom / sy;
                    }
                }
                // Flips vertically for texture coordinates. For a 1920 stride, a 1088 slice height
                // and a crop of 0..1919 by 0..1079, r is 1 and b is 1080/1088 ≈ 0.9926, giving (0,
                // 0.0074, 1, 1). Without those keys the rectangle stays (0, 0, 1, 1).
                cropRect.set(l, 1f - b, r, 1f -  t);
                opened = true;
            }
        } catch (Exception e) {
            // Any failure leaves opened false, so renderFrame draws nothing for this source.
            e.printStackTrace();
        }
    }

    public void renderFrame(long timeUsec) {
        if (released) {
            return;
        }
        if (firstTimeUs == -1L) {
            firstTimeUs = timeUsec;
        }
        // The time is taken relative to the first call and wrapped by FrameTimeIndex when looping.
        // With a first call at 5,000,000 µs and samples every 33,333 µs, a call at 5,040,000 µs
        // searches 40,000 and gets 66,666.
        long search = frameTimes.findSampleTime(timeUsec - firstTimeUs);

        hasFrame = opened && search != -1;
        if (!hasFrame) {
            return;
        }

        // MediaCodec path: each pass feeds at most one input sample and drains at most one output
        // buffer, until the output whose timestamp equals search has been drawn.
        if (!useMoviePlayer) {
            boolean complete = false;
            boolean advance = false;
            int counter = 0;
            while (!complete) {
                // Caps the search near 300 passes. Setting complete ends the loop only after the
                // current pass finishes, so a frame that never appears does not hang the caller.
                if (counter >= 300) {
                    complete = true;
                }
                try {
                    // 读取输入管道
                    if (!advance) {
                        int inputIndex = decoder.dequeueInputBuffer(dequeueTimeoutUs);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = CodecBuffers.getInputBuffer(decoder, inputIndex);
                            int sampleSize = extractor.readSampleData(inputBuffer, 0);
                            // Once the extractor is exhausted, one end-of-stream buffer is queued
                            // and advance stops further input.
                            if (sampleSize < 0) {
                                // End of stream -- send empty frame with EOS flag set.
                                decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                advance = true;
                            } else {
                                long presentationTimeUs = extractor.getSampleTime();
                                int flags = 0;
                                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                                    flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                                }
                                decoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, flags);
                                extractor.advance();
                            }
                        }
                    }
                    // This check comes after one sample has been fed, so a repeated time still
                    // pushes input but returns before any output is consumed.
                    if (lastFrameTime == search) {
                        // 相同的帧，不做处理
                        return;
                    }
                    // 读取输出管道
                    int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, dequeueTimeoutUs);
                    if (outputIndex >= 0) {
                        // End of stream restarts from the beginning: openSource tears down and
                        // recreates the extractor and decoder, then input feeding resumes.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // loop
                            // 重置状态，回到起点开始播放
                            lastFrameTime = -1;
                            counter = 0;
                            openSource();
                            counter = 0;
                            advance = false;
                        } else {
                            // Empty buffers are released without rendering. Non-empty ones are
                            // drawn into the texture through the OutputSurface, with the timestamp
                            // converted from microseconds to nanoseconds.
                            boolean render = bufferInfo.size > 0;
                            decoder.releaseOutputBuffer(outputIndex, render);
                            if (render) {
                                transcoder.awaitNewImage();
                                transcoder.drawImage(bufferInfo.presentationTimeUs * 1000L, 0L);
                                Log.d(TAG, "time=" + search);
                                // Frames before the target are drawn and passed over; only the
                                // exact sample time ends the loop.
                                if (search == bufferInfo.presentationTimeUs) {
                                    lastFrameTime = bufferInfo.presentationTimeUs;
                                    complete = true;
                                }
                            }
                        }
                    }
                    counter++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    complete = true;
                }
            }
            return;
        }

        if (moviePlayer != null) {
            if (lastFrameTime == search) {
                // 同一帧，直接返回
                return;
            }

            // The sample time goes from microseconds to milliseconds for MoviePlayer, and
            // awaitNewImage then waits until the frame reaches the texture.
            moviePlayer.decode((int)(search / 1000L), rotation, 50);
            transcoder.awaitNewImage();
            lastFrameTime = search;
        }
    }

    public void release() {
        close(true);
    }

    /**
     * Passing all also releases the transcoder, while openSource passes false to keep it. The
     * decoder is stopped only if it had been opened, after a 500 ms pause.
     */
    public void close(boolean all) {
        released = true;
        lastFrameTime = -1;

        if (all && transcoder != null) {
            transcoder.release();
            transcoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (moviePlayer != null) {
            moviePlayer.close();
            moviePlayer.release();
            moviePlayer = null;
        }
        try {
            if (decoder != null) {
                if (opened) {
                    try { Thread.sleep(500); } catch (InterruptedException e) { }
                    decoder.stop();
                }
                decoder.release();
                decoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTextureId() {
        // Returns -1 when no source is set or the last renderFrame found no frame to show.
        return textureSource == null || !hasFrame ? -1 : textureSource.getTextureId();
    }

    public void stop() {

    }

    /**
     * These return constants, so in synchronous mode MoviePlayerManager never reports completion
     * and always reports prepared.
     */
    public boolean isCompleted() {
        return false;
    }

    public boolean isPrepared() {
        return true;
    }
}
