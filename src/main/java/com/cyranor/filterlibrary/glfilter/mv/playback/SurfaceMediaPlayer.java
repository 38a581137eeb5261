/*
 * Plays a file with MediaPlayer straight into an external OES texture. loadSource creates the
 * texture and a SurfaceTexture on it, resets the player and starts asynchronous preparation;
 * playback then starts on its own once prepared. onFrameAvailable flags each new frame and
 * updateTexture latches it into the texture. Completion and errors are both reported through
 * isCompleted. The GL calls in loadSource, updateTexture and release need a current GL context on
 * the calling thread.
 */
package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.view.Surface;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.io.IOException;

/**
 * 基于MediaPlayer的播放器，画面输出到外部纹理
 */
public class SurfaceMediaPlayer extends MediaPlayer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * 纹理ID
     */
    private int[] textureIds = new int[1];

    /**
     * 共享纹理Surface
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Set from the prepared callback and cleared by loadSource and stop.
     */
    private boolean prepared = false;

    String dataSource;
    /**
     * Written by onFrameAvailable and read by updateTexture under this object's lock, since the
     * two can run on different threads.
     */
    private boolean frameAvailable = false;
    private boolean completed = false;
    Surface surface;

    /**
     * 载入资源
     * @param path 资源地址
     */
    public void loadSource(String path) throws IOException{
        // 保存地址
        dataSource = path;

        // 删除上次创建的资源
        GlUtils.deleteTexture(textureIds[0]);
        // The old SurfaceTexture is detached and released before a new texture id replaces it.
        if (surfaceTexture != null) {
            surfaceTexture.detachFromGLContext();
            surfaceTexture.release();
            surfaceTexture = null;
        }
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glGenTextures(1, textureIds, 0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        surfaceTexture.setOnFrameAvailableListener(this);

        // Returns the player to the idle state so that setDataSource is allowed again for a second
        // source.
        reset();
        prepared = false;
        completed = false;
        setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Playback starts automatically once preparation finishes.
                mp.start();
            }
        });

        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                completed = true;
                // Returning false makes MediaPlayer also call the completion listener.
                return false;
            }
        });

        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
            }
        });
        setDataSource(path);

        // The previous Surface wraps the released SurfaceTexture, so it is replaced with one on
        // the new texture before prepareAsync.
        if (surface != null) {
            surface.release();
        }
        surface = null;
        surface = new Surface(surfaceTexture);
        setSurface(surface);
        prepareAsync();
    }

    /**
     * 更新纹理
     */
    public void updateTexture() {
        synchronized (this) {
            // updateTexImage runs only when a new frame has arrived, so repeated calls between
            // frames do nothing.
            if (frameAvailable) {
                if (surfaceTexture != null) {
                    surfaceTexture.updateTexImage();
                }
                frameAvailable = false;
            }
        }
    }

    /**
     * 是否已经播放完毕
     * @return
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * 是否已经准备完毕
     * @return
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        GlUtils.deleteTexture(textureIds[0]);
        if (surfaceTexture != null) {
            surfaceTexture.detachFromGLContext();
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        super.release();
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        // The underlying stop is called only while playing. Either way, the player is then marked
        // not prepared and completed.
        if (super.isPlaying()) {
            super.stop();
        }
        prepared = false;
        completed = true;
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        if (prepared && super.isPlaying()) {
            super.pause();
        }
    }

    /**
     * 检查是否正在播放
     * @return
     */
    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    /**
     * 帧数据更新
     * @param surfaceTexture
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            frameAvailable = true;
        }
    }

    /**
     * 获取纹理ID
     * @return
     */
    public int getTextureId() {
        // Holds 0 until loadSource generates a texture.
        return textureIds == null ? -1 : textureIds[0];
    }
}
