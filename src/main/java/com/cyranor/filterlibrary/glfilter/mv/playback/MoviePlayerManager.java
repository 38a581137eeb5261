/*
 * Wraps one of two players behind a single interface. Synchronous mode drives MediaCodecPlayer
 * frame by frame from supplied timestamps, while asynchronous mode runs SurfaceMediaPlayer in real
 * time. prepare chooses the mode and creates the player, and each later call forwards to whichever
 * player that mode uses, doing nothing when it is null. Call create, then prepare, and call
 * setDataSource only from or after the prepare callback, because until then the player is null.
 */
package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 播放器管理类，可选择使用MediaPlayer或者MediaCodecPlayer播放视频。
 */
public class MoviePlayerManager {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    SurfaceMediaPlayer player;
    MediaCodecPlayer mediaCodecPlayer;

    boolean synchronous;

    /**
     * Synchronous mode creates the player and runs the callback on the calling thread before
     * returning. Asynchronous mode posts both to the main looper, so the callback runs later on
     * the main thread.
     */
    public MoviePlayerManager prepare(boolean synchronous, final Runnable callback) {
        this.synchronous = synchronous;
        if (synchronous) {
            // 同步
            mediaCodecPlayer = new MediaCodecPlayer();
            callback.run();
        } else {
            // 异步
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    player = new SurfaceMediaPlayer();
                    callback.run();
                }
            });
        }
        return this;
    }

    public static MoviePlayerManager create() {
        return new MoviePlayerManager();
    }

    /**
     * 设置数据
     * @param path
     */
    public void setDataSource(String path) {
        // A source set before the player exists is dropped without error, so in asynchronous mode
        // this must wait for the prepare callback.
        if (synchronous) {
            if (mediaCodecPlayer != null) {
                mediaCodecPlayer.setDataSource(path);
            }
        } else {
            try {
                if (player != null) {
                    player.loadSource(path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops a pending prepare post, so a release before that post runs means the player is
        // never created.
        mainHandler.removeCallbacksAndMessages(null);
        if (synchronous) {
            if (mediaCodecPlayer != null) {
                mediaCodecPlayer.release();
            }
        } else {
            if (player != null) {
                player.release();
            }
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (synchronous) {
            if (mediaCodecPlayer != null) {
                mediaCodecPlayer.stop();
            }
        } else {
            if (player != null) {
                player.stop();
            }
        }
    }

    /**
     * 是否播放完毕
     * @return true表示播放完毕
     */
    public boolean isCompleted() {
        if (synchronous) {
            return mediaCodecPlayer != null && mediaCodecPlayer.isCompleted();
        } else {
            return player != null && player.isCompleted();
        }
    }

    /**
     * 是否准备完毕
     * @return true表示准备完毕
     */
    public boolean isPrepared() {
        if (synchronous) {
            return mediaCodecPlayer != null && mediaCodecPlayer.isPrepared();
        } else {
            return player != null && player.isPrepared();
        }
    }

    /**
     * 更新纹理
     * @param currentPosition 当前时间戳
     */
    public void updateFrame(long currentPosition) {
        // Synchronous mode decodes the frame for currentPosition. Asynchronous mode ignores the
        // position and latches whatever frame MediaPlayer last produced.
        if (synchronous) {
            if (mediaCodecPlayer != null) {
                mediaCodecPlayer.renderFrame(currentPosition);
            }
        } else {
            if (player != null) {
                player.updateTexture();
            }
        }
    }

    /**
     * 获取当前的纹理
     * @return 当前纹理ID
     */
    public int getTextureId() {
        if (synchronous) {
            return mediaCodecPlayer != null ? mediaCodecPlayer.getTextureId() : -1;
        }
        return player != null ? player.getTextureId() : -1;
    }

}
