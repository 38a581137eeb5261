/*
 * Renders one segment of a Lottie-based animation frame by frame onto an OpenGL surface that feeds
 * an H.264 MediaCodec encoder, and muxes the encoded output into an MP4 file. The constructor
 * loads the animation and asks FrameTimeline for the list of frame indexes this segment must draw.
 * The owner then sets a frame offset and calls startAsync, which runs run() on a new thread. run()
 * sets up the encoder, surface and muxer, and draws each listed frame with a timestamp shifted by
 * the frame offset. It drains the encoder between frames and at the end, and releases everything
 * in a finally block. Results go to a SegmentListener tagged with listenerIndex, and cancel() sets
 * a volatile flag that the loop checks before every frame.
 */
package com.cyranor.filterlibrary.export;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES30;
import android.util.Log;

import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.export.layer.FrameTimeline;
import com.cyranor.filterlibrary.lottie.render.LottieRenderView;
import com.cyranor.filterlibrary.lottie.render.SurfaceRenderer;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class SegmentEncoder implements Runnable{

    /**
     * Renders the animation frames; release() sets it to null, so a second run() returns at once
     * without any callback.
     */
    LottieRenderView lottieDrawer;
    Context context;
    /**
     * Starts as the constructor's value, but run() replaces it with the composition's frame rate
     * before any timestamp is computed.
     */
    private int frameRate = 25;
    private MediaCodec encoder;
    private MediaCodec.BufferInfo bufferInfo;
    private SurfaceRenderer inputSurface;
    private MediaMuxer muxer;
    private int trackIndex;
    private boolean muxerStarted;
    /**
     * Stay -1 until run() reads the drawer's size; setupEncoder rounds them up to multiples of 16.
     */
    private int lottieWidth = -1;
    private int lottieHeight = -1;
    /**
     * Encoder target bit rate in bits per second, that is 2 Mbps.
     */
    private int bitRate = 2000000;
    private String outputPath;
    SegmentEncoder.SegmentListener listener;
    /**
     * Passed back in every listener call so the owner can tell segments apart.
     */
    private int listenerIndex = 0;

    /**
     * Set in run() to the composition's end frame plus one, and used as the divisor for the render
     * progress of each frame.
     */
    private int totalFrames; // Lottie 总帧数
    /**
     * Frame indexes this segment draws, in order; their count is how many frames get encoded, and
     * the exporter uses it to shift the next segment's timestamps.
     */
    List<Integer> frameIndexes;

    int segmentIndex = 0;
    int segmentStart = 0;

    /**
     * Rejects a null path or one not ending in .mp4 (case-insensitive) with
     * IllegalArgumentException, and deletes any existing file at that path before the muxer writes
     * it.
     */
    private void setOutputPath(String path) {
        if (path == null || !path.toLowerCase().endsWith(".mp4")) {
            throw new IllegalArgumentException("output file must end with .mp4");
        }
        outputPath = path;
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Algebraically this is targetHeight times getFrameRate(), since getEndFrame() cancels out.
     */
    public int calcWidth(float targetHeight) {
        float ratio = targetHeight / (lottieDrawer.getDrawable().getComposition().getEndFrame() / lottieDrawer.getDrawable().getComposition().getFrameRate());
        return (int) (ratio * lottieDrawer.getDrawable().getComposition().getEndFrame());
    }

    public List<Integer> getFrameIndexes() {
        return frameIndexes;
    }

    // 视频生成结束的回调监听
    public interface SegmentListener{
        /**
         * Each callback's int argument is the encoder's listenerIndex, and run() invokes all of
         * them on the render thread.
         */
        void onError(int error);
        /**
         * For a segment of n frames, progress goes from 1/n up to 1.
         */
        void onProgress(int pos,float progress);
        void onCancel(int error);
        void onComplete(int pos);
    }

    /**
     * Calls loadAnimation before reading getShowMotion, and falls back to a default FrameTimeline
     * when none is set. The output path is checked last, so a bad path throws only after the frame
     * list is built.
     */
    public SegmentEncoder(Context mContext, int frameRate , int listenerIndex, int segmentIndex, int segmentStart, LottieRenderView lottieDrawer,
                          String outputPath, SegmentListener segmentListener) {
        context = mContext;
        this.frameRate = frameRate;
        listener = segmentListener;
        this.lottieDrawer = lottieDrawer;

        this.segmentIndex = segmentIndex;
        this.segmentStart = segmentStart;
        this.listenerIndex = listenerIndex;
        lottieDrawer.loadAnimation();

        FrameTimeline resolution = lottieDrawer.getShowMotion();
        if (resolution == null) {
            resolution = new FrameTimeline();
        }

        // frameIndexes 就是本段要渲染的帧下标列表，然后根据它去渲染要合成的帧
         frameIndexes = resolution.computeFrames(this, segmentIndex, segmentStart);
        setOutputPath(outputPath);
    }

    /**
     * Builds its own LottieRenderView from the effect config, the input path, the segment bounds
     * and listenerIndex, then delegates to the main constructor.
     */
    public SegmentEncoder(Context mContext, EffectConfig source, int frameRate , int listenerIndex,  int segmentIndex, int segmentStart, int segmentEnd,
                          String inputPath, String outputPath, SegmentEncoder.SegmentListener segmentListener) {
        this(mContext , frameRate , listenerIndex , segmentIndex,segmentStart, new LottieRenderView(mContext,source, inputPath, segmentIndex,  segmentStart,  segmentEnd,  listenerIndex), outputPath,
                segmentListener);

    }

    /**
     * Forwards the node map to the drawer; a null map is passed through as is.
     */
    public void setNodeList(Map<String, MagicNodeGroup.MagicNode> list) {
        if (lottieDrawer != null) {
            lottieDrawer.setNodeList(list);
        }
    }

    /**
     * Rounds up to a multiple of 16: 1080 gives 67 * 16 + 16 = 1088, while 720 is returned
     * unchanged.
     */
    static private int alignTo16(int value) {
        if (value % 16 > 0) {
            return (value / 16 * 16) + 16;
        }
        return value;
    }

    // 本段之前所有分段的帧数，用于计算时间戳
    int frameOffset = 0;
    /**
     * Only affects timestamps if it is set before run() reaches its frame loop.
     */
    public void setFrameOffset(int frameOffset) {
        this.frameOffset = frameOffset;
    }

    /**
     * Tears down the drawer, encoder, input surface and muxer in that order, setting each to null
     * so a repeated call skips it. The muxer is stopped only if drain() started it, because
     * MediaMuxer.stop throws on a muxer that was never started.
     */
    private void release() {
        try {
            if (lottieDrawer != null) {
                lottieDrawer.release();
                lottieDrawer = null;
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }

            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }

            if (muxer != null) {
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
                muxer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves encoded output from the codec into the muxer. With endOfStream false it returns as
     * soon as no output is ready within 10 ms. With true it first signals end of input and keeps
     * polling until a buffer flagged END_OF_STREAM arrives.
     */
    private void drain(boolean endOfStream) {
        int TIMEOUT_USEC = 10000;
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        // This buffer array is indexed by the status value and is fetched again when the codec
        // reports that its buffers changed.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                // The muxer can only start once the track format is known, so no sample can be
                // written before this branch has run.
                MediaFormat newFormat = encoder.getOutputFormat();
                Log.d("EncodeAndMuxTest", "encoder output format changed: " + newFormat);

                // now that we have the output format, start the muxer
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w("EncodeAndMuxTest", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // adjust the ByteBuffer values to match BufferInfo
                    ((Buffer) encodedData).position(bufferInfo.offset);
                    ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                }
                // Every dequeued buffer is handed back to the codec, including config buffers
                // whose size was cleared.
                encoder.releaseOutputBuffer(encoderStatus, false);
                // When endOfStream is true, only this flag ends the loop; a timeout keeps it
                // polling.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("EncodeAndMuxTest", "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Converts a frame number to nanoseconds at frameRate: at 25 fps, frame 50 gives 50 * 10^9 /
     * 25 = 2,000,000,000 ns, which is 2 s.
     */
    private long presentationTime(int frameIndex) {
        return (long) ((float) (frameIndex * 1000000000L) / frameRate);
    }

    /**
     * Volatile so that a cancel() from another thread is seen by the render thread; it is checked
     * before setup and before every frame.
     */
    volatile boolean cancelled = false;
    // 渲染任务，由 startAsync 方法在子线程中启动
    @Override
    public void run() {
        // Nothing is done without a drawer or listener, and no callback fires in that case.
        if (lottieDrawer == null || listener == null) {
            return ;
        }
        lottieWidth = lottieDrawer.getLottieWidth();
        lottieHeight = lottieDrawer.getLottieHeight();


        // Replaces the constructor's frame rate with the composition's, truncated to int.
        frameRate = (int)lottieDrawer.getDrawable().getComposition().getFrameRate();
        // End frame plus one; an end frame of 99 gives 100.
        totalFrames = (int)lottieDrawer.getDrawable().getComposition().getEndFrame() + 1;

        // A cancel before setup releases what exists and reports onCancel without creating an
        // encoder.
        if (cancelled) {
            release();
            listener.onCancel(listenerIndex);
            return;
        }
        try {
            // makeCurrent binds the encoder's input surface on this thread, so the drawer's GL
            // setup and every draw below target that surface.
            setupEncoder();
            inputSurface.makeCurrent();
            lottieDrawer.setupGl();
            // Stops early when cancelled; drain(true) still runs afterwards, so the frames already
            // drawn are finalized into the file.
            for (int i = 0; i < frameIndexes.size() && !cancelled; i++) {
                // Feed any pending encoder output into the muxer.
                drain(false);

                // 清空
                GLES30.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
                int frameIndex = frameIndexes.get(i);

                 // 分段的某段渲染的当前时刻的进度
                float linearProgress = (float)(frameIndex + 1) / (float) totalFrames;

                // The progress passed in is (frameIndex + 1) / totalFrames, so with totalFrames
                // 100, frame 0 renders at 0.01 and frame 99 at 1.0.
                lottieDrawer.renderFrame(linearProgress);

                // 时间戳必须在多个编码线程之间协调，确保先渲染的分段的帧时间戳更小
                long time = presentationTime(frameOffset +i);
                // Uses the local loop counter plus frameOffset rather than frameIndex, so
                // timestamps continue from the earlier segments: with an offset of 188 at 25 fps,
                // the first frame is stamped at 7.52 s.
                inputSurface.setPresentationTime(time);

                // Submits the drawn frame to the encoder with the timestamp just set.
                inputSurface.swapBuffers();

                int processIndex = i + 1;
                // For 188 frames, the first frame reports 1/188 and the last reports 1.0.
                float processProgress = processIndex / (float)frameIndexes.size();
                // 本段渲染的当前进度
                listener.onProgress(listenerIndex,processProgress);
            }
            // Flushes the remaining output and waits for end of stream so the muxer receives every
            // frame before it stops.
            drain(true);
        } catch (Exception ex) {
            // 出现异常
            ex.printStackTrace();
            // The finally block releases resources before this return takes effect, and no
            // complete or cancel call follows an error.
            listener.onError(listenerIndex);
            return;
        } finally {
            release();
        }
        // 结束
        if (cancelled) {
            listener.onCancel(listenerIndex);
        } else {
            listener.onComplete(listenerIndex);
        }
    }

    /**
     * Configures a surface-fed H.264 encoder at the 16-aligned size with one key frame per second.
     * The input surface is created between configure and start, as MediaCodec requires. The muxer
     * is created but not started; drain() starts it when the output format arrives.
     */
    private void setupEncoder() throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, alignTo16(lottieWidth), alignTo16(lottieHeight));
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = new SurfaceRenderer(encoder.createInputSurface());
        encoder.start();
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            // run() catches this like any other exception and reports onError.
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
        // Reset so that drain() treats the muxer as unstarted until the format-changed event.
        trackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Each call starts a new thread named render that executes run().
     */
    public void startAsync() {
        Thread thread = new Thread(this, "render");
        thread.start();
    }

    /**
     * Only sets the flag; the render thread acts on it before its next frame.
     */
    public void cancel() {
        cancelled = true;
    }
}
