/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): SimpleExoPlayer and its VideoListener (b), handing the work to the platform MediaPlayer.
 */
package com.google.android.exoplayer2;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only state changes and errors reach the d.a listeners in this stub; ExoPlayer's loading,
 * timeline, track, parameter and discontinuity callbacks are never called here.
 */
public class SimpleExoPlayer implements d {

    public interface b {
        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void b();
    }

    private final Context context;
    private final CopyOnWriteArrayList<d.a> listeners = new CopyOnWriteArrayList<>();
    private b videoListener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    private int state = 1;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(d.a listener) {
        listeners.add(listener);
    }

    public void setVideoListener(b listener) {
        videoListener = listener;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    public void clearVideoSurface() {
        setVideoSurface(null);
    }

    public void prepare(MediaSource source) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(source.isLooping());
        mediaPlayer.setSurface(surface);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(3);
            if (playWhenReady) mp.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(4));
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            // Pixel ratio is always 1 in this stub, whereas ExoPlayer passes the stream's pixel
            // aspect ratio.
            if (videoListener != null) videoListener.a(w, h, 0, 1f);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoListener != null) videoListener.b();
            return false;
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new RuntimeException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, source.getUri());
            setState(2);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && state == 3) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        for (d.a l : listeners) l.a(playWhenReady, state);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        // Seeks while idle or buffering are dropped in this stub, unlike ExoPlayer, which accepts
        // them.
        if (mediaPlayer != null && state >= 3) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == 4) setState(3);
        }
    }

    public long getDuration() {
        // An unknown duration gives 0 here, where ExoPlayer returns C.TIME_UNSET.
        return mediaPlayer != null && state >= 3 ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && state >= 3 ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void stop() {
        releasePlayer();
        setState(1);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
        videoListener = null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fail(Exception e) {
        releasePlayer();
        setState(1);
        for (d.a l : listeners) l.a(new ExoPlaybackException(e));
    }

    private void setState(int newState) {
        state = newState;
        for (d.a l : listeners) l.a(playWhenReady, newState);
    }
}
