/*
 * Implements VideoPlayer on top of Android's MediaPlayer. init creates the player and registers
 * this object for prepared, info and video-size callbacks. setDataSource calls prepare only when
 * playWhenReady is on, and prepare then starts asynchronous preparation. onPrepared either keeps
 * the player playing or pauses it through handler 20 ms after starting. release nulls the field at
 * once and stops and frees the old player on a background thread.
 */
package com.mx.velbetor.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

/**
 * 基于MediaPlayer的实现.
 */

public class MediaVideoPlayer implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, VideoPlayer {
    private MediaPlayer mediaPlayer;
    Context context;

    //播放准备完成后是否立刻播放
    private boolean playWhenReady;

    private Uri videoUri;
    private Surface surface;

    private PlayerListener playerListener;
    private VideoSizeListener videoSizeListener;
    /**
     * Created on the thread that calls init, so the delayed pause posted in onPrepared runs on
     * that thread's Looper.
     */
    private Handler handler;
    private boolean released;
    private boolean looping;

    @Override
    public void init(Context context) {
        released = false;
        this.context = context;
        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        // Looping starts out on; prepare later replaces it with the looping field.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Only stored here. setDataSource reads it to decide whether to prepare, and onPrepared
        // reads it to decide whether to pause, so setting it after setDataSource does not start
        // preparation.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public void start() {
        if (mediaPlayer == null)
            return;

        // Passed straight to MediaPlayer, with no check for a surface or for preparation.
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer == null)
            return;
        mediaPlayer.pause();
    }

    @Override
    public void setMute(boolean mute) {
        if (mediaPlayer == null)
            return;
        mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer == null)
            return 1;
        return mediaPlayer.getDuration();

    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer == null)
            return 0;
        return mediaPlayer.getCurrentPosition();
    }

    public void prepare() {
        // Any exception from setting the source or starting preparation is printed and swallowed,
        // and onPrepared then never runs for this source.
        try {
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(looping);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDataSource(Uri dataSource) {
        if (mediaPlayer == null || dataSource == null)
            return;
        this.videoUri = dataSource;
        if (playWhenReady) {
            prepare();
        }
    }

    @Override
    public void release() {
        // The local copy lets the field be set to null at once. Every other method then returns
        // early, while stop and release run off the calling thread.
        final MediaPlayer player = mediaPlayer;
        if (player == null)
            return;
        mediaPlayer = null;
        playWhenReady = false;
        released = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // stop is guarded on its own, so that release still runs if stop throws.
                        player.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    player.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture) {
        this.surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void clearSurface(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Both branches start playback; only when playWhenReady is off is a pause posted
            // through handler.
            if (playWhenReady) {
                this.mediaPlayer.start();
            } else {
                this.mediaPlayer.start();

                // 短暂播放后暂停, 以显示首帧
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The field is read when the delay ends, so a release in the meantime
                            // leaves it null and the resulting exception is caught below.
                            MediaVideoPlayer.this.mediaPlayer.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        if (playerListener != null) {
            // On SDK 17 and later only info code 3 fires onFirstFrame, while below 17 every info
            // event does. Code 702 fires it on any version, so a listener can hear it more than
            // once.
            if (Build.VERSION.SDK_INT >= 17) {
                if (i == 3) {
                    playerListener.onFirstFrame();
                }
            } else {
                playerListener.onFirstFrame();
            }
            if (i == 702) {
                playerListener.onFirstFrame();
            }
        }
        // Returning false tells MediaPlayer that the info event was not handled here.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(i, i1);
        }
    }

}
