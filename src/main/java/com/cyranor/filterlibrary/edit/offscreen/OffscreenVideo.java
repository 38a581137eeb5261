/*
 * Re-encodes a video file offline through a filter pipeline into an MPEG-4 file, optionally
 * trimmed, then mixes in background music. Construction probes the source with a MediaExtractor to
 * find its tracks and compute an output size corrected for rotation and mask layout. Filters go
 * into a lazily built pipeline whose source is an OffscreenRender. save blocks while a
 * VideoTranscoder, and an AudioTranscoder when audio exists, step against a shared QueuedMuxer,
 * with transcoder callbacks feeding crop, rotation and time into the render and the listener. The
 * finished file is then handed to CainShortVideoEditor for music mixing. release only sets a
 * volatile flag that the stepping loop polls.
 */
package com.cyranor.filterlibrary.edit.offscreen;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;
import com.cyranor.filterlibrary.edit.pipeline.FrameInfo;
import com.cyranor.filterlibrary.edit.segment.TimeSegment;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.edit.transcode.AudioTranscoder;
import com.cyranor.filterlibrary.edit.transcode.OffscreenRender;
import com.cyranor.filterlibrary.edit.transcode.QueuedMuxer;
import com.cyranor.filterlibrary.edit.transcode.TranscodeCallback;
import com.cyranor.filterlibrary.edit.transcode.VideoTranscoder;
import com.cyranor.filterlibrary.edit.utils.MusicCutter;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;
import com.cyranor.media.CainShortVideoEditor;

import java.io.IOException;
import java.util.List;

/**
 * 离屏渲染，支持视频时间裁剪
 */
@TargetApi(18)
public class OffscreenVideo {

    /**
     * onVideoSizeChanged and the per-frame onTimeUpdated/onRectChanged pair are driven by the
     * transcoder callback built in initVideoTrack.
     */
    public interface VideoRenderListener {

        void onVideoSizeChanged(int width, int height, int rotation);

        void onTimeUpdated(long current, long max);

        void onRectChanged(RectF rect, int rotation);

        void onVideoRendered(final OffscreenVideo video);
    }

    private String mVideoPath;

    /**
     * Output size after the 90/270 rotation swap and mask halving; stays 0 if probing fails.
     */
    private int mWidth;

    private int mHeight;

    private TrackSelector.TrackInfo mTrack;

    private OffscreenRender mOffscreenRender;

    private FilterPipeline mPipeline;

    private VideoRenderListener mVideoRenderListener;

    /**
     * Opened in initRenderSize, read by both transcoders during save, and released at the end of
     * save.
     */
    private MediaExtractor mExtractor;

    private long mTrimStartTime = 0;

    private long mTrimEndTime = 0;

    private TimeSegment musicParam;
    /**
     * Speed factor handed only to the video transcoder; 1 keeps the source speed.
     */
    float speex = 1.f;

    /**
     * Volatile so that a release() call from another thread is seen by the loops in save.
     */
    volatile boolean release = false;

    /**
     * Null when the single-argument constructor is used, so no halving happens in that case.
     */
    MaskType isPhotoAlbum;
    boolean isVertical;

    public OffscreenVideo(MaskType isPhotoAlbum, boolean isVertical, String videoPath, TimeSegment musicParam) {
        mVideoPath = videoPath;
        this.musicParam = musicParam;
        this.isPhotoAlbum = isPhotoAlbum;
        this.isVertical = isVertical;
        initRenderSize();

    }

    public OffscreenVideo(String videoPath) {
        mVideoPath = videoPath;
        initRenderSize();
    }

    /**
     * 初始化渲染尺寸
     */
    private void initRenderSize() {
        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(mVideoPath);
            // Without a video track the method returns early, leaving the size at 0; save then
            // returns null.
            mTrack = TrackSelector.selectTrack(mExtractor);
            if (mTrack == null || mTrack.videoFormat == null) {
                return;
            }
            int width = mTrack.videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mTrack.videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            int rotation = 0;
            // Rotation comes from the format key when present, otherwise from retriever metadata.
            // A missing or non-numeric value makes parseInt throw, which is caught below and
            // leaves rotation at 0.
            if (mTrack.videoFormat.containsKey("rotation-degrees")) {
                rotation = mTrack.videoFormat.getInteger("rotation-degrees");
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever ();
                try {
                    retriever.setDataSource(mVideoPath);
                    String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    rotation = Integer.parseInt(rotationString);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    retriever.release();
                }
            }
            // The XOR swap exchanges width and height for portrait rotations, e.g. a 1920×1080
            // stream with rotation 90 becomes 1080×1920.
            if (rotation == 90 || rotation == 270) {
                height ^= width;
                width ^= height;
                height ^= width;
            }

            mWidth = width;
            mHeight = height;
            // For mask_photo and mask_bg one dimension is halved: the width when isVertical,
            // otherwise the height, e.g. 1080×1920 vertical becomes 540×1920.
            if (isPhotoAlbum == MaskType.mask_photo || isPhotoAlbum == MaskType.mask_bg) {
                if (isVertical) {
                    mWidth /= 2;
                } else {
                    mHeight /= 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化离屏渲染
     */
    private void initPipeline() {
        // Built once, so filters added before save stay in the same pipeline that save prepares.
        if (mPipeline != null) {
            return;
        }
        mOffscreenRender = new OffscreenRender(isPhotoAlbum, isVertical);
        mOffscreenRender.setSize(mWidth, mHeight);
        mPipeline = new FilterPipeline();
        mPipeline.setup(null, null);
        mPipeline.setSource(mOffscreenRender);
        mPipeline.setFrameInfo(new FrameInfo());
    }

    /**
     * 设置视频渲染监听器
     */
    public void setVideoRenderListener(VideoRenderListener listener) {
        mVideoRenderListener = listener;
    }

    /**
     * 添加渲染滤镜
     */
    public void addFilterRender(BaseFilterRender filter) {
        initPipeline();
        mPipeline.addFilter(filter);
    }

    /**
     * 移除渲染滤镜
     */
    public void removeFilterRender(BaseFilterRender filter) {
        initPipeline();
        mPipeline.removeFilter(filter);
    }

    /**
     * 获取当前的滤镜列表
     */
    public List<FrameInfo> getFilterRenders() {
        initPipeline();
        return mPipeline.getFilters();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * 读取音频格式中的整型参数，读取失败时返回默认值
     */
    private int getInteger(String key, int defaultValue) {
        try {
            return mTrack.audioFormat.getInteger(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 初始化视频轨道
     */
    private VideoTranscoder initVideoTrack(MediaFormat format, QueuedMuxer muxer) {
        return new VideoTranscoder(mExtractor, mTrack.videoTrackIndex, format, muxer,
                new TranscodeCallback() {
                    @Override
                    public void onCropChanged(RectF rect) {
                        // The crop rect goes straight to the render; the listener sees it through
                        // getRect on the next frame update.
                        mOffscreenRender.setRect(rect);
                    }

                    @Override
                    public void onFrameUpdate(long current, long max) {
                        // The listener gets the time, then the render's current rect and rotation,
                        // before the render itself receives the time.
                        if (mVideoRenderListener != null) {
                            mVideoRenderListener.onTimeUpdated(current, max);
                            mVideoRenderListener.onRectChanged(mOffscreenRender.getRect(),
                                    mOffscreenRender.getRotation());
                        }
                        mOffscreenRender.updateTime(current, max);
                    }

                    @Override
                    public SurfaceTexture getSurfaceTexture() {
                        return mOffscreenRender.getSurfaceTexture();
                    }

                    @Override
                    public void onSizeChanged(int width, int height, int rotation) {
                        // The render's rotation is set whether or not a listener is registered.
                        mOffscreenRender.setRotation(rotation);
                        if (mVideoRenderListener != null) {
                            mVideoRenderListener.onVideoSizeChanged(width, height, rotation);
                        }
                    }
                });
    }

    /**
     * 初始化音频轨道
     */
    private AudioTranscoder initAudioTrack(MediaFormat format, QueuedMuxer muxer) {
        return new AudioTranscoder(mExtractor, mTrack.audioTrackIndex, format, muxer);
    }

    public String save(String dstPath) throws IOException {
        // Encodes at the size computed during construction.
        return save(dstPath, mWidth, mHeight);
    }

    /**
     * 时间裁剪
     */
    public OffscreenVideo setTrim(long start, long end) {
        // Both values are passed to the transcoders only in the audio branch of save; the
        // video-only branch applies neither trim nor speed.
        mTrimStartTime = start;
        mTrimEndTime = end;
        return this;
    }

    public OffscreenVideo setSpeex(float speex) {
        this.speex = speex;
        return this;
    }

    /**
     * 停止
     */
    public void release() {
        // save's loops check this flag between steps, then release the transcoders and finalize
        // the muxer with what was written so far.
        release = true;
    }

    /**
     * 保存修改后的视频
     */
    public String  save(String dstPath, int width, int height) throws IOException {
        // Returns null when construction found no video track.
        if (mTrack == null || mTrack.videoFormat == null) {
            return null;
        }
        initPipeline();
        // The requested size is applied to the pipeline before prepare.
        mPipeline.setup(null, width, height);
        mPipeline.prepare();

        // Bit rate comes from the source; COLOR_FormatSurface makes the encoder take its input
        // from a Surface rather than byte buffers.
        MediaFormat videoFormat = TrackSelector.createVideoFormat(width, height,
                TrackSelector.getVideoInfo(mVideoPath).bitRate,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        int fmRate = TrackSelector.getVideoInfo(mVideoPath).frameRate;
        // The frame rate key is set only when the source reports a positive value.
        if (fmRate > 0) {
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fmRate);
        }
        MediaMuxer muxer = new MediaMuxer(dstPath,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            QueuedMuxer queuedMuxer = new QueuedMuxer(muxer);
            // 如果有音轨
            if (mTrack.audioFormat != null) {
                // Defaults of 44100 Hz, a stereo mask and two channels apply when the source audio
                // format lacks the key.
                int sampleRate = getInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
                int mask = getInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
                int channelCount = getInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
                MediaFormat audioFormat = TrackSelector.createAudioFormat(sampleRate, mask, channelCount);
                // 输出模式：0 为音视频，1 为仅视频
                queuedMuxer.setOutputMode(0);
                VideoTranscoder video = initVideoTrack(videoFormat, queuedMuxer);
                AudioTranscoder audio = initAudioTrack(audioFormat, queuedMuxer);
                video.setTrimTime(mTrimStartTime, mTrimEndTime);
                audio.setTrimTime(mTrimStartTime, mTrimEndTime);
                video.setSpeed(speex);
                video.setup();
                audio.setup();
                // Runs until both transcoders finish or release() sets the flag.
                while (!release && (!video.isFinished() || !audio.isFinished())) {
                    boolean videoStepped = video.stepPipeline();
                    // The || short-circuits: audio is stepped only when the video step made no
                    // progress, so video has priority and audioStepped is true whenever video
                    // stepped.
                    boolean audioStepped = videoStepped || audio.stepPipeline();
                    // Sleeps 10 ms only when neither track advanced, to avoid spinning.
                    if (!videoStepped && !audioStepped) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ie) { /* nop */ }
                    }
                }
                mPipeline.release();
                video.release();
                audio.release();
            } else {
                queuedMuxer.setOutputMode(1);
                VideoTranscoder video = initVideoTrack(videoFormat, queuedMuxer);
                video.setup();
                while (!release && !video.isFinished()) {
                    boolean videoStepped = video.stepPipeline();
                    if (!videoStepped) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ie) {
                        }
                    }
                }
                mPipeline.release();
                video.release();
            }
            try {
                // The extractor is released, then a one-second pause precedes muxer.stop().
                // Failures here are only printed, so save still goes on to music mixing.
                mExtractor.release();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {}
                muxer.stop();
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException | RuntimeException e) {
            mPipeline.release();
            throw e;
        } finally {
            mExtractor.release();
            muxer.release();
        }
        // Music mixing works on the file just written; the method chosen depends on whether the
        // source had an audio track.
        if (mTrack.audioFormat != null) {
            return addBgmWithAudioTrack(dstPath);
        } else {
            return addBgmWithoutAudioTrack(dstPath);
        }
    }

    private String addBgmWithAudioTrack(String dstPath) {
        // Null music parameters, or an empty name, return dstPath unchanged.
        if (musicParam == null) {
            return dstPath;
        } else if (!TextUtils.isEmpty(musicParam.getName())) {
            CainShortVideoEditor cainShortVideoEditor = new CainShortVideoEditor();
            // Mixing uses the file returned by splitVideoTrack instead of dstPath, and its
            // duration in milliseconds drives the cut.
            String pureVideoPath = cainShortVideoEditor.splitVideoTrack(dstPath);
            long videoDuration = getDuration(pureVideoPath, "video/");

            // When the music ends before the video, MusicCutter first produces a track fitted to
            // the video duration. The cut then runs from the start time to the video's end, both
            // divided by 1000F; an empty path from MusicCutter abandons mixing.
            if (musicParam.getEndTime() < videoDuration) {
                MusicCutter musicCutter = new MusicCutter();
                String newMusicPath = musicCutter.fitToDuration(musicParam.getName(), videoDuration);
                if (TextUtils.isEmpty(newMusicPath)) {
                    cainShortVideoEditor.release();
                    return dstPath;
                }
                String cutAudioPath = cainShortVideoEditor.audioCut(newMusicPath, musicParam.getStartTime() / 1000F, videoDuration / 1000F);

                // The mix duration is in whole seconds through integer division, e.g. 15800 ms
                // gives 15.
                dstPath = cainShortVideoEditor.audioVideoMix(
                        pureVideoPath,
                        cutAudioPath,  videoDuration / 1000L);
                cainShortVideoEditor.release();
            } else {
                // The music reaches past the video here, so it is cut between its own start and
                // end, e.g. 2000 and 30000 give 2.0 to 30.0.
                String cutAudioPath = cainShortVideoEditor.audioCut(musicParam.getName(), musicParam.getStartTime() / 1000F, musicParam.getEndTime() / 1000F);

                dstPath = cainShortVideoEditor.audioVideoMix(
                        pureVideoPath,
                        cutAudioPath,  videoDuration / 1000L);
                cainShortVideoEditor.release();
            }
        }
        return dstPath;
    }

    private String addBgmWithoutAudioTrack(String dstPath) {
        if (musicParam == null) {
            return dstPath;
        } else if (!TextUtils.isEmpty(musicParam.getName())) {
            // With no original audio track there is nothing to split, so dstPath itself is
            // measured and mixed.
            long videoDuration = getDuration(dstPath, "video/");
            CainShortVideoEditor cainShortVideoEditor1 = new CainShortVideoEditor();
            if (musicParam.getEndTime() < videoDuration) {
                MusicCutter musicCutter = new MusicCutter();
                String newMusicPath = musicCutter.fitToDuration(musicParam.getName(), videoDuration);
                if (TextUtils.isEmpty(newMusicPath)) {
                    cainShortVideoEditor1.release();
                    return dstPath;
                }
                String cutAudioPath = cainShortVideoEditor1.audioCut(newMusicPath, musicParam.getStartTime() / 1000F, videoDuration / 1000F);

                dstPath = cainShortVideoEditor1.audioVideoMix(
                        dstPath,
                        cutAudioPath,  videoDuration / 1000L);
                cainShortVideoEditor1.release();
            } else {
                // Here the cut ends at the video duration truncated to whole seconds, not at the
                // music end time.
                String cutAudioPath = cainShortVideoEditor1.audioCut(musicParam.getName(), musicParam.getStartTime() / 1000F, videoDuration / 1000L);

                dstPath = cainShortVideoEditor1.audioVideoMix(
                        dstPath,
                        cutAudioPath,  videoDuration / 1000L);
                cainShortVideoEditor1.release();
            }
        }
        return dstPath;
    }

    /**
     * Uses the first track whose MIME starts with type. KEY_DURATION is in microseconds, so
     * dividing by 1000 gives milliseconds, e.g. 15800000 becomes 15800. Returns 0 when no track
     * matches or the file cannot be opened.
     */
    public long getDuration(String path, String type) {
        long duration = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int count = extractor.getTrackCount();
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith(type)) {
                    duration = format.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return duration / 1000;
    }
}
