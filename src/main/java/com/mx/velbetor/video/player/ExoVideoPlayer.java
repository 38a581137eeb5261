/*
 * Implements VideoPlayer on top of a SimpleExoPlayer and holds playback back until a surface
 * exists. init builds the player and registers this object as its listener and video listener.
 * setSurface, start, pause and setDataSource share the surfaceReady, pendingPlay, playWhenReady
 * and prepared flags: a start made before a surface exists is remembered and replayed by
 * setSurface, and the source is prepared from setDataSource when playWhenReady is on, or else from
 * the first start. The overridden a methods pass a state of 4 to onCompletion and size changes to
 * VideoSizeListener, and b passes through to onFirstFrame.
 */
package com.mx.velbetor.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.b.s;
import com.google.android.exoplayer2.j;
import com.google.android.exoplayer2.o;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.upstream.g;
import com.google.android.exoplayer2.upstream.i;

/**
 * 基于ExoPlayer的实现
 */

public class ExoVideoPlayer implements SimpleExoPlayer.b, com.google.android.exoplayer2.d.a, VideoPlayer {

    private PlayerListener playerListener;
    private VideoSizeListener videoSizeListener;

    //播放准备完成后是否立刻播放
    private boolean playWhenReady;

    private Uri videoUri;
    private Surface surface;
    private SimpleExoPlayer player;

    /**
     * Set by prepareSource and cleared only by release; start prepares the source only while this
     * is false.
     */
    private boolean prepared;
    private boolean looping;
    /**
     * True from setSurface until clearSurface. While it is false, start only sets pendingPlay and
     * pause does nothing.
     */
    private boolean surfaceReady;
    /**
     * Records a start made before a surface existed; setSurface replays that start and then clears
     * this flag.
     */
    private boolean pendingPlay;
    private boolean released;
    /**
     * Kept from init so that prepareSource can build its data source factory.
     */
    Context context;

    @Override
    public void init(Context context) {
        released = false;
        this.context = context;
        Handler mainHandler = new Handler();
        g bandwidthMeter = new g();
        com.google.android.exoplayer2.a.a.a_2 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.a.a.a_2(bandwidthMeter);
        com.google.android.exoplayer2.a.c trackSelector =
                new com.google.android.exoplayer2.a.c(videoTrackSelectionFactory);
        // player is assigned only here and set to null only in release, so every null check
        // elsewhere means init has not run yet or release has run since.
        player = com.google.android.exoplayer2.e.a(context, trackSelector);
        player.addListener(this);

        player.setVideoListener(this);
        // A surface handed over before init is attached to the new player here.
        if (surface != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Before init or after release, the value is thrown away rather than stored, so a later
        // setDataSource will not prepare anything.
        if (player == null)
            return;

        this.playWhenReady = playWhenReady;
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void setMute(boolean mute) {
        if (player == null)
            return;
        player.setVolume(mute ? 0f : 1f);
    }

    @Override
    public void setLooping(boolean looping) {
        // Read only by prepareSource, so a change has no effect on a source that is already
        // prepared.
        this.looping = looping;
    }

    @Override
    public int getDuration() {
        if (player == null)
            return 1;
        // Narrowing the long to int keeps exact values only below 2^31 ms, about 24.8 days.
        return (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (player == null)
            return 0;
        return (int) player.getCurrentPosition();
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
        if (player == null)
            return;

        // With no surface yet, the request is only remembered; setSurface calls start again once a
        // surface arrives.
        if (!surfaceReady) {
            pendingPlay = true;
            return;
        }

        // 4: 播放结束
        if (player.getPlaybackState() == 4) {
            // Seeking to 0 restarts a video that has finished, rather than setting play-when-ready
            // on a player that has ended.
            player.seekTo(0L);
        }

        // Play-when-ready is set before the source is prepared, so playback starts as soon as the
        // player is ready.
        player.setPlayWhenReady(true);
        if (!prepared) {
            prepareSource();
        }
    }

    @Override
    public void pause() {
        // Ignored while there is no surface, so a pause then does not cancel a pendingPlay.
        if (player == null || !surfaceReady)
            return;

        player.setPlayWhenReady(false);
    }

    public void prepareSource() {
        if (player == null || videoUri == null)
            return;

        // Marked before the source is built, so later start calls skip preparation.
        prepared = true;

        g bandwidthMeter = new g();
        i dataSourceFactory =
                new i(
                        context, s.a(context, "com.example.video"), bandwidthMeter);
        com.google.android.exoplayer2.extractor.c extractorsFactory = new com.google.android.exoplayer2.extractor.c();
        com.google.android.exoplayer2.source.c videoSource = new com.google.android.exoplayer2.source.c(
                videoUri, dataSourceFactory, extractorsFactory, null, null);
        if (looping) {
            com.google.android.exoplayer2.source.d loopingSource = new com.google.android.exoplayer2.source.d(videoSource);
            player.prepare(loopingSource);
        } else
            player.prepare(videoSource);
    }

    @Override
    public void setDataSource(Uri dataSource) {
        // With no player or a null uri, the call is ignored and the uri is not kept for later.
        if (player == null || dataSource == null)
            return;
        this.videoUri = dataSource;
        // With playWhenReady off, nothing is prepared here and the first start prepares the source
        // instead.
        if (playWhenReady) {
            prepareSource();
        }
    }

    @Override
    public void release() {
        // The player is freed and its flags reset so that a new init starts fresh. surface and
        // surfaceReady are kept, so that init can reattach the same surface.
        if (player != null) {
            player.stop();
            player.clearVideoSurface();
            player.release();
            player = null;
            prepared = false;
            pendingPlay = false;
            playWhenReady = false;
            released = true;
        }
    }

    @Override
    public boolean isPlaying() {
        if (player == null)
            return false;
        // 4: 播放结束, 1: 空闲
        return player.getPlaybackState() != 4 &&
                player.getPlaybackState() != 1 &&
                player.getPlayWhenReady();
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture) {
        // The old Surface is released only after the player has been pointed at the new one.
        Surface oldSurface = this.surface;
        this.surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setVideoSurface(surface);
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        // surfaceReady must already be true before the replayed start, or start would only set
        // pendingPlay again; pendingPlay is cleared after that start.
        surfaceReady = true;
        if (pendingPlay) {
            start();
        }
        pendingPlay = false;
    }

    @Override
    public void clearSurface(SurfaceTexture surfaceTexture) {
        // Cleared first, so that start calls made after this are queued instead of played.
        surfaceReady = false;
        if (player != null) {
            player.clearVideoSurface();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // Only state 4 is acted on; every other state, and the playWhenReady argument, are
        // ignored.
        switch (playbackState) {
            case 4: // 播放结束
                if (playerListener != null) {
                    playerListener.onCompletion();
                }
                break;
        }
    }

    @Override
    public void a(ExoPlaybackException error) {
        // The error is only printed and is not passed to playerListener.
        error.printStackTrace();
    }

    @Override
    public void a(j playbackParameters) {

    }

    @Override
    public void a(l trackGroups, com.google.android.exoplayer2.a.g trackSelections) {

    }

    @Override
    public void a(o timeline, Object manifest) {

    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // Only width and height are passed on; the rotation and pixel ratio are dropped.
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void b() {
        if (playerListener != null) {
            playerListener.onFirstFrame();
        }
    }

}
