/*
 * Renders a requested frame of a video file into an external OES texture through MoviePlayer,
 * using FrameTimeIndex to snap times to real sample times. setDataSource frees any previous output
 * and builds a TextureSource and an OutputSurface. openPlayer then collects the sample times with
 * a MediaExtractor before handing decoding to MoviePlayer. renderFrame takes an absolute time,
 * decodes only when it maps to a new sample, and can seek once to a start position first.
 * getTextureId and getSurfaceTexture expose the result to the renderer.
 */
package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.edit.transcode.OutputSurface;
import com.cyranor.media.MoviePlayer;

/**
 * 使用 MoviePlayer 和 FrameTimeIndex去渲染特定帧
 */

public class MovieDecoder {
    public static final String TAG = "com.cyranor.filterlibrary.glfilter.mv.playback.MovieDecoder";

    private boolean opened;

    private MediaExtractor extractor;
    private OutputSurface transcoder;
    MediaFormat trackFormat;
    private int trackIndex;
    private TrackSelector.TrackInfo trackInfo;
    String path;

    // 帧时间索引
    FrameTimeIndex frameTimes = new FrameTimeIndex();
    // 旋转角度
    public int rotation = 0;
    private TextureSource textureSource;

    boolean hasFrame = false;
    long lastFrameTime = -1;
    private long startTimeUs = 0L;

    // 视频帧解码
    MoviePlayer moviePlayer;
    /**
     * Stays true until the first renderFrame call that receives a rate other than -1; close does
     * not set it back.
     */
    boolean needsSeek = true;
    boolean released = false;

    /**
     * Calls close(true) first so that a second source releases the old texture surface before a
     * new one is made. Must run with a current GL context.
     */
    public void setDataSource(String path) {
        this.path = path;
        close(true);
        textureSource = new TextureSource();
        transcoder = new OutputSurface(textureSource);
        openPlayer();
    }

    private void openPlayer() {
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
            // 选择要解码的轨道
            extractor.selectTrack(trackIndex);
            // 设置视频的朝向
            int rdeg = 0;
            if (trackFormat.containsKey("rotation-degrees")) {
                rdeg = trackFormat.getInteger("rotation-degrees");
            }
            if (rdeg == 90 || rdeg == 270) {
                rotation = rdeg;
            }
            // 采集帧时刻
            frameTimes.collectSampleTimes(extractor);

            moviePlayer = new MoviePlayer();
            opened = moviePlayer.open(path);
            if (opened) {
                moviePlayer.setSurface(transcoder.getSurface());
            }

            // The extractor serves only to collect sample times, since MoviePlayer opens the file
            // on its own.
            extractor.release();
            extractor = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renderFrame(int rate, long timeUsec) {
        if (released || !opened) {
            return;
        }

        // Unlike MediaCodecPlayer, the time is used as given and not made relative to a first
        // call.
        long search = frameTimes.findSampleTime(timeUsec);

        hasFrame = search != -1;
        if (!hasFrame) {
            return;
        }

        if (moviePlayer != null) {
            if (lastFrameTime == search) {
                // 同一帧，直接返回
                return;
            }

            if (needsSeek && rate != -1) {
                // 第一个播放帧，强制寻址到指定帧
                long micro = rate * 1000;
                long startTime = frameTimes.findSampleTime(micro);
                moviePlayer.seekAccurate(startTime / 1000000f);
                needsSeek = false;
            } else {
                // Microseconds to milliseconds for MoviePlayer.
                moviePlayer.decode((int)(search / 1000L), rotation, 50);
            }
            transcoder.awaitNewImage();
            lastFrameTime = search;
        }
    }

    public void release() {
        close(true);
    }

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
    }

    public int getTextureId() {
        return textureSource == null || !hasFrame ? -1 : textureSource.getTextureId();
    }

    /**
     * Unlike getTextureId, this ignores whether the last renderFrame found a frame.
     */
    public int getSourceTextureId() {
        return textureSource == null ? -1 : textureSource.getTextureId();
    }

    public SurfaceTexture getSurfaceTexture () {
        return transcoder.getSurfaceTexture();
    }

}
