/*
 * Wraps the platform video view so that it keeps its own prepared listener on the superclass. That
 * listener sets the prepared flag, applies the stored looping value and buffering listener to the
 * new MediaPlayer, then forwards to the caller's listener. The prepared flag is cleared by
 * setVideoPath and release, and both isInPlaybackState and handleCompletion depend on it. Every
 * touch goes first to a GestureDetector, which reports single taps, double taps and left flings to
 * the PlayStateListener.
 */
package com.jallalix.video.presentation.play.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The single-video player view: the platform VideoView with looping, buffering updates, a
 * playback-state check and the player's gestures (tap, double tap, swipe left) reported to a
 * PlayStateListener.
 */
public class VideoView extends android.widget.VideoView {

    public interface PlayStateListener {
        void onImmersiveChanged(boolean immersive);

        void onSwipeLeft();

        void onDoubleTap();

        void onSingleTap();
    }

    private boolean looping;
    private boolean prepared;
    private boolean locked;
    private PlayStateListener playStateListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private final GestureDetector gestures;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This goes to the superclass because this class's own setOnPreparedListener only stores
        // the listener in a field and would never register it with the player.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Looping and the buffering listener are read only here, at prepare time. Calling
                // setLooping or setOnBufferingUpdateListener later does not reach the current
                // MediaPlayer until the next prepare.
                mp.setLooping(looping);
                mp.setOnBufferingUpdateListener(bufferingListener);
                if (preparedListener != null) preparedListener.onPrepared(mp);
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes the detector report ACTION_DOWN as handled, so onTouchEvent
                // claims the gesture and the later move and up events reach the detector.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (playStateListener != null) playStateListener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (playStateListener != null) playStateListener.onDoubleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The swipe must move right-to-left by more than a quarter of the width and be
                // more horizontal than vertical. On a 1080 px view the threshold is 270, so x 900
                // to x 500 gives 400 and counts. A rightward fling gives a negative difference and
                // does not count. A null start event is rejected.
                boolean left = e1 != null && e1.getX() - e2.getX() > getWidth() / 4f
                        && Math.abs(velocityX) > Math.abs(velocityY);
                if (left && playStateListener != null) playStateListener.onSwipeLeft();
                // Only a left swipe is reported as consumed, so other flings return false.
                return left;
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setVideoPath(String path) {
        // The flag is cleared before loading, so isInPlaybackState stays false until the new
        // source is prepared.
        prepared = false;
        super.setVideoPath(path);
    }

    public boolean isInPlaybackState() {
        return prepared;
    }

    /** After the last frame: back to the start, paused, ready to play again. */
    public void handleCompletion() {
        // Before prepare there is nothing to seek, so the call does nothing.
        if (prepared) {
            seekTo(0);
            pause();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void release() {
        // The flag is cleared first, so handleCompletion and isInPlaybackState treat the view as
        // unprepared once playback stops.
        prepared = false;
        stopPlayback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector goes first. Because of the short-circuit, super.onTouchEvent runs only when
        // the detector did not handle the event.
        return gestures.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
