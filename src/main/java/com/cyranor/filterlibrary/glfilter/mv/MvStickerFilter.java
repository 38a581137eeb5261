/*
 * Draws the input image together with frames of a movie file from the sticker's folder, using the
 * sticker's shaders or built-in defaults. When the movie exists, the constructor creates a
 * MoviePlayerManager whose data source is queued as a pending draw task. updateMovieFrame runs
 * those tasks until the player is prepared, then advances the player to the time from
 * onTimeUpdate. onDraw binds the movie texture with enableSticker and a split uniform, and
 * onDestroy stops and releases the player.
 */
package com.cyranor.filterlibrary.glfilter.mv;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES30;
import android.text.TextUtils;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.asset.AssetUtils;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.filterlibrary.glfilter.mv.bean.MvItem;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieCallback;
import com.cyranor.filterlibrary.glfilter.mv.playback.MoviePlayerManager;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * MV贴纸
 */
public class MvStickerFilter<T extends MvItem> extends GlFilter implements MovieCallback {

    protected T sticker;
    protected String basePath;
    private String movieFilePath;
    private String maskPath;

    boolean hasSticker = false;

    private FloatBuffer stickerCoordBuffer;
    // attribute
    private int stickerCoordLocation;
    // uniform
    private int enableStickerLocation;
    private int splitLocation;
    private int stickerTextureLocation;
    /**
     * 0 when the sticker is marked noSplit and 1 otherwise; sent to the shader's split uniform
     * only if the shader declares it.
     */
    private int splitMode;

    private MoviePlayerManager movieLoader;

    /**
     * Playback position from onTimeUpdate, used as the target time in updateMovieFrame.
     */
    long timeUs;
    /**
     * Still false when the constructor calls initMovieLoader, since nothing assigns it before
     * then.
     */
    boolean looping = false;

    public MvStickerFilter(Context context, T sticker, String path) {
        super(context,
                sticker != null && !TextUtils.isEmpty(sticker.vertexShader) ?
                AssetUtils.loadShader(context, path + File.separator + sticker.folder, sticker.vertexShader)
                : "attribute vec4 aPosition;           // \u56fe\u50cf\u9876\u70b9\u5750\u6807\nattribute vec4 aTextureCoord;       // \u56fe\u50cf\u7eb9\u7406\u5750\u6807\nattribute vec4 aStickerCoord;       // \u8d34\u7eb8\u7eb9\u7406\u5750\u6807\n\nvarying vec2 textureCoordinate;     // \u56fe\u50cf\u7eb9\u7406\u5750\u6807\nvarying vec2 stickerCoordinate;     // \u8d34\u7eb8\u7eb9\u7406\u5750\u6807\n\nvoid main() {\n\n    gl_Position = aPosition;\n\n    textureCoordinate = aTextureCoord.xy;\n    stickerCoordinate = aStickerCoord.xy;\n}",
                sticker != null && !TextUtils.isEmpty(sticker.fragmentShader) ?
                AssetUtils.loadShader(context, path + File.separator + sticker.folder, sticker.fragmentShader)
                : "precision mediump float;                                   \nvarying vec2 textureCoordinate;                            \nuniform sampler2D inputTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n}                                                          \n");
        this.sticker = sticker;
        this.basePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
        this.movieFilePath = this.basePath + File.separator + sticker.folder + File.separator + sticker.movieName;
        if (!TextUtils.isEmpty(sticker.maskName)) {
            this.maskPath = this.basePath + File.separator + sticker.folder + File.separator + sticker.maskName;
        }

        // The coordinates are the same for both layouts; the split layout is left to the shader
        // through the split uniform.
        stickerCoordBuffer = GlUtils.createFloatBuffer(new float[] {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
        });

        if (sticker.noSplit) {
            splitMode = 0;
        } else {
            splitMode = 1;
        }
        // 检查Video文件是否存在
        File videoFile = new File(this.movieFilePath);
        if (videoFile.exists()) {
            this.hasSticker = true;
            initMovieLoader();
        }
    }


    /**
     * setDataSource is queued with runOnDraw, so it runs when pending draw tasks next run.
     * updateMovieFrame runs them while the player is unprepared or completed.
     */
    private void initMovieLoader() {
        movieLoader = MoviePlayerManager
                .create()
                .prepare(looping, new Runnable() {
                    @Override
                    public void run() {
                        runOnDraw(new Runnable() {
                            @Override
                            public void run() {
                                movieLoader.setDataSource(movieFilePath);
                            }
                        });
                    }
                });
    }

    /**
     * 停止
     */
    public void pauseMovie() {
        if (movieLoader != null) {
            movieLoader.stop();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (program != -1) {
            stickerCoordLocation = GLES30.glGetAttribLocation(program, "aStickerCoord");
            stickerTextureLocation = GLES30.glGetUniformLocation(program, "stickerTexture");
            enableStickerLocation = GLES30.glGetUniformLocation(program, "enableSticker");
            // A shader without a split uniform gets -1 here, and onDraw then skips setting it.
            splitLocation = GLES30.glGetUniformLocation(program, "split");
        }
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES30.glVertexAttribPointer(stickerCoordLocation, 2, GLES30.GL_FLOAT,
                false, 0, stickerCoordBuffer);
        GLES30.glEnableVertexAttribArray(stickerCoordLocation);
        // enableSticker is 1 only when the player has a texture id other than -1. It is 0 before
        // preparation and after onDestroy nulls the player.
        if (movieLoader != null && movieLoader.getTextureId() != -1) {

            GlUtils.bindTexture(stickerTextureLocation, movieLoader.getTextureId(), 1);
            GLES30.glUniform1i(enableStickerLocation, 1);
        } else {
            GLES30.glUniform1i(enableStickerLocation, 0);
        }
        if (splitLocation != -1) {
            GLES30.glUniform1i(splitLocation, splitMode);
        }
    }

    @Override
    public void onDrawFinished() {
        super.onDrawFinished();
        GLES30.glDisableVertexAttribArray(stickerCoordLocation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear only resets the buffer's position and limit; it does not free the buffer.
        if (stickerCoordBuffer != null) {
            stickerCoordBuffer.clear();
        }

        // Playback is stopped before the player is released.
        pauseMovie();
        if (movieLoader != null) {
            movieLoader.release();
        }
        movieLoader = null;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

    }

    @Override
    public void onViewportChanged(int viewWidth, int viewHeight) {
        super.onViewportChanged(viewWidth, viewHeight);
    }

    @Override
    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        textureId = updateMovieFrame(textureId, vertexBuffer, textureBuffer);
        return super.drawFrame(textureId, vertexBuffer, textureBuffer);
    }

    /**
     * 更新视频帧数据
     */
    @Override
    public int updateMovieFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Returns the input texture unchanged unless the player is prepared and not completed.
        // While the player is preparing or has completed, pending draw tasks run here, which is
        // where the queued setDataSource first executes. Once prepared, the player is moved to
        // timeUs before the parent's update.
        if (movieLoader == null) {
            return textureId;
        }
        if (movieLoader.isCompleted()) {
            runPendingOnDrawTasks();
            return textureId;
        }
        if (!movieLoader.isPrepared()) {
            runPendingOnDrawTasks();
            return textureId;
        }
        movieLoader.updateFrame(timeUs);
        return super.updateMovieFrame(textureId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onTimeUpdate(long currentTimeUs, long totalTimeUs) {
        // Only the current time is kept; the total time is ignored.
        this.timeUs = currentTimeUs;
    }

    /**
     * This filter ignores frame-count and crop changes.
     */
    @Override
    public void onSizeChanged(int frameIndex, int totalLength, int totalTime) {

    }

    @Override
    public void onCropRotate(RectF crop, int displayMode) {

    }
}
