/*
 * Declares playback control and callback types that MediaPlayerWrapper satisfies by inheriting
 * MediaPlayer's matching methods.
 */
package com.cyranor.filterlibrary.edit.render;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * 视频播放控制
 */
public interface VideoPlayer {


    void setDataSource(Context context, Uri uri) throws IOException;

    void setSurface(Surface surface);

    void setVolume(float left, float right);

    void seekTo(int msec);

    void start();

    void prepareAsync();

    void setLooping(boolean looping);

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    void pause();

    void release();

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(ErrorListener listener);

    /**
     * Callbacks receive the VideoPlayer, so listeners work with the wrapper instead of the
     * underlying MediaPlayer.
     */
    interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    /**
     * Returning true marks the error as handled; MediaPlayerWrapper hands this value back to
     * MediaPlayer.
     */
    interface ErrorListener {
        boolean onError(VideoPlayer player, int what, int extra);
    }
}
