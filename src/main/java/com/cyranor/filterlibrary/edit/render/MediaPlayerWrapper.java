/*
 * Adapts MediaPlayer to VideoPlayer: the other interface methods are met by MediaPlayer's own
 * public methods with matching signatures, so only the three listener setters are overridden. Each
 * one registers a MediaPlayer listener that forwards the event and passes this wrapper instead of
 * the raw player.
 */
package com.cyranor.filterlibrary.edit.render;

import android.media.MediaPlayer;

/**
 * 封装MediaPlayer的类
 */
public class MediaPlayerWrapper extends MediaPlayer implements VideoPlayer {

    @Override
    public void setOnPreparedListener(final VideoPlayer.OnPreparedListener listener) {
        // The adapter is registered even when listener is null, and it dereferences listener when
        // the event fires, so pass a non-null listener.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final VideoPlayer.OnCompletionListener listener ) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final VideoPlayer.ErrorListener listener ) {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The listener's result goes back to MediaPlayer, where false also leads to the
                // completion callback.
                return listener.onError(MediaPlayerWrapper.this, what, extra);
            }
        });
    }
}
