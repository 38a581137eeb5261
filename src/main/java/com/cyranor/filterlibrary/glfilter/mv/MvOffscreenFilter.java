/*
 * Draws the input image with a second texture taken from a movie file in the sticker's folder,
 * using the sticker's shaders or built-in defaults. When the movie file exists, the constructor
 * creates a MoviePlayerManager whose data source is set later through the draw queue. Each
 * drawFrame first advances the player to the time last given by onTimeUpdate; onDraw then binds
 * its texture to unit 1. The other playback callbacks only store their values, and onDestroy
 * releases the player.
 */
package com.cyranor.filterlibrary.glfilter.mv;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES30;
import android.text.TextUtils;
import android.util.Log;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.asset.AssetUtils;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.filterlibrary.glfilter.mv.bean.MvItem;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieCallback;
import com.cyranor.filterlibrary.glfilter.mv.playback.MoviePlayerManager;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * 离线贴纸
 */
public class MvOffscreenFilter<T extends MvItem> extends GlFilter  implements MovieCallback {

    protected T sticker;
    protected String basePath;
    private String movieFilePath;
    private String maskPath;

    /**
     * True only when the movie file existed at construction, which is also the only case where
     * movieLoader is created.
     */
    boolean hasSticker = false;

    /**
     * Sticker texture coordinates for the aStickerCoord attribute: four vertices of two floats
     * each.
     */
    private FloatBuffer stickerCoordBuffer;
    // attribute
    private int stickerCoordLocation;
    // uniform
    private int enableStickerLocation;
    private int stickerTextureLocation;

    private MoviePlayerManager movieLoader;
    /**
     * Set by onTimeUpdate: startTime holds the current time and endTime the total time.
     */
    long endTime;
    long startTime;
    int frameIndex = 0;
    int frameCount = 0;
    int totalFrames = 0;
    int displayMode;

    public MvOffscreenFilter(Context context, T sticker, String path) {
        // Each shader is loaded from the sticker folder when the sticker names one, otherwise a
        // default is used. The default vertex shader passes the position and both coordinate sets
        // through, and the default fragment shader samples only inputTexture, so with it the movie
        // texture is not drawn.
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

        // The split layout turns each no-split coordinate (s, t) into (t, 1 − s), a quarter turn
        // of the sticker sampling. Vertex 0 goes from (0, 1) to (1, 1), and vertex 3 goes from (1,
        // 0) to (0, 0).
        if (sticker.noSplit) {
            stickerCoordBuffer = GlUtils.createFloatBuffer(new float[] {
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    0.0f, 0.0f,
                    1.0f, 0.0f
            });
        } else {
            stickerCoordBuffer = GlUtils.createFloatBuffer(new float[] {
                    1.0f, 1.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    0.0f, 0.0f
            });
        }

        // 检查Video文件是否存在
        File videoFile = new File(this.movieFilePath);
        if (videoFile.exists()) {
            this.hasSticker = true;
            startMovieLoader();
        }
    }

    /**
     * prepare's callback does not set the data source itself. It queues the call with runOnDraw,
     * so setDataSource runs among the pending draw tasks and reads the movieLoader field from
     * there.
     */
    void startMovieLoader() {
        movieLoader = MoviePlayerManager
                .create()
                .prepare(true, new Runnable() {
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

    @Override
    public void onInit() {
        super.onInit();
        // Locations are looked up only when a program exists; otherwise they keep the default of
        // 0.
        if (program != -1) {
            stickerCoordLocation = GLES30.glGetAttribLocation(program, "aStickerCoord");
            stickerTextureLocation = GLES30.glGetUniformLocation(program, "stickerTexture");
            enableStickerLocation = GLES30.glGetUniformLocation(program, "enableSticker");
        }
    }

    /**
     * enableSticker tells the shader whether a movie texture is bound. It is 1 once the player
     * reports a texture id other than -1, and 0 before that and after onDestroy nulls the player.
     */
    @Override
    public void onDraw() {
        super.onDraw();
        GLES30.glVertexAttribPointer(stickerCoordLocation, 2, GLES30.GL_FLOAT,
                false, 0, stickerCoordBuffer);
        GLES30.glEnableVertexAttribArray(stickerCoordLocation);
        if (movieLoader != null && movieLoader.getTextureId() != -1) {
            GlUtils.bindTexture(stickerTextureLocation, movieLoader.getTextureId(), 1);
            GLES30.glUniform1i(enableStickerLocation, 1);
        } else {
            GLES30.glUniform1i(enableStickerLocation, 0);
        }
    }

    @Override
    public void onDrawFinished() {
        super.onDrawFinished();
        GLES30.glDisableVertexAttribArray(stickerCoordLocation);
    }

    @Override
    public void onDestroy() {
        // clear only resets the buffer's position and limit. The player is released and set to
        // null, so later draws skip it.
        super.onDestroy();
        if (stickerCoordBuffer != null) {
            stickerCoordBuffer.clear();
        }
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

    /**
     * The movie frame is advanced before the parent draws, so the sticker texture follows the
     * latest onTimeUpdate time.
     */
    @Override
    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        textureId = updateMovieFrame(textureId, vertexBuffer, textureBuffer);
        return super.drawFrame(textureId, vertexBuffer, textureBuffer);
    }

    @Override
    public int updateMovieFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (movieLoader != null) {
            movieLoader.updateFrame(startTime);
        }
        return super.updateMovieFrame(textureId, vertexBuffer, textureBuffer);
    }


    @Override
    public void onTimeUpdate(long currentTimeUs, long totalTimeUs) {
        this.startTime = currentTimeUs;
        this.endTime = totalTimeUs;
    }

    @Override
    public void onSizeChanged(int frameIndex, int totalLength, int totalTime) {
        // The values are stored and logged with the tag OffscreenMovieFilter.
        this.frameIndex = frameIndex;
        this.frameCount = totalLength;
        this.totalFrames = totalTime;
        Log.d("OffscreenMovieFilter", "frame=" + frameIndex + ",count=" + totalLength);
    }

    @Override
    public void onCropRotate(RectF crop, int displayMode) {
        this.displayMode = displayMode;
    }
}
