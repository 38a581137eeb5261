/*
 * Plays a video file with no sound in a TextureView, looping a window that begins at startPosition
 * and runs for endOffset milliseconds. A path set before the texture's Surface exists is stored as
 * a pending runnable, which onSurfaceTextureAvailable runs after it wraps the texture in a
 * Surface. openVideo builds a player and prepares it asynchronously, and the prepared callback
 * seeks to the window start, starts playback and schedules the progress poll. updatePlayback and
 * pause switch between playing and paused, sharing the prepared, seeking, stopped and lastPosition
 * flags with those callbacks, while release and reset tear the player down.
 */
package com.cyranor.filterlibrary.edit.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.cyranor.filterlibrary.edit.util.TrackSelector;

/**
 * The view registers itself as its own surface texture listener in init, so the player's lifetime
 * follows the texture.
 */
public class AppCompatVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    boolean ready = true;
    protected int videoHeight;
    protected int videoWidth;
    int rotation = 0;
    private final Matrix transformMatrix = new Matrix();
    /**
     * Becomes true when the prepared callback runs on the view's thread, and becomes false again
     * on openVideo, an error or reset; seeks and starts elsewhere check it first so they are not
     * sent to a player that is not yet prepared.
     */
    boolean prepared = false;
    Surface surface = null;
    /**
     * Holds a deferred openVideo call for a path that arrived before a Surface existed;
     * onSurfaceTextureAvailable runs it and then clears it.
     */
    Runnable pendingSetup = null;
    Handler handler = new Handler();
    Handler progressHandler = new Handler();
    // Jumps back to startPosition once playback passes startPosition + endOffset
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with startPosition 2000 and endOffset 3000, any poll at position 5000 or
            // later seeks back to 2000; because the poll runs every 40 ms, playback can pass the
            // end by up to about that much.
            if(mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() >= startPosition + endOffset) {
                if(prepared) {
                    seekTo(mediaPlayer, startPosition);
                }
            }
            // Once pause or release sets stopped, the poll stops rescheduling itself and the loop
            // ends.
            if (!stopped && progressHandler != null) {
                progressHandler.postDelayed(this, 40);
            }
        }
    };
    boolean stopped = true;
    /**
     * Both values are in milliseconds, matching MediaPlayer.seekTo and getCurrentPosition.
     */
    int startPosition = 0, endOffset = 0;
    /**
     * Set when a paused seek is issued and cleared by onSeekComplete; while it is set,
     * updatePlayback ignores pause requests.
     */
    boolean seeking = false;
    /**
     * Window start from the previous updatePlayback call, used to skip a repeated seek when
     * pausing at the same start.
     */
    int lastPosition = 0;
    boolean playing = false;
    protected String videoPath;

    public AppCompatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        setSurfaceTextureListener(this);
    }

    /**
     * Pre-scaling by video size over view size makes the caller's matrix act in video pixel
     * coordinates; for example, a 1920-wide video in a 960-wide view gives an x scale of 2,
     * applied before the caller's matrix.
     */
    public void setImageMatrix(Matrix matrix) {
        transformMatrix.set(matrix);
        transformMatrix.preScale((float) videoWidth / getWidth(), (float) videoHeight / getHeight());
        setTransform(transformMatrix);
        postInvalidate();
    }

    /**
     * A null path is stored as well, and openVideo then returns without doing anything.
     */
    public void setVideoDrawable(@Nullable String videoPath) {
        this.videoPath = videoPath;
        if(surface != null) {
            openVideo();
            pendingSetup = null;
        } else {
            pendingSetup = new Runnable() {
                @Override
                public void run() {
                    openVideo();
                }
            };
        }
    }

    public void openVideo() {
        if(surface == null || videoPath == null)
            return;

        // Any earlier player is stopped and discarded, so each call builds a fresh player with new
        // listeners.
        if(mediaPlayer != null && mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Cleared before the new player prepares, so seeks and progress checks leave it alone
        // until it is ready.
        prepared = false;
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The prepared work is reposted to the view's thread, and the null check drops
                    // it if the player was released in the meantime.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if(mediaPlayer == null) {
                                return;
                            }
                            prepared = true;
                            seekTo(mediaPlayer, startPosition);
                            if(!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }

                            ready = true;
                            if (progressHandler != null) {
                                // Earlier callbacks are cleared before scheduling, so only one
                                // progress loop runs at a time.
                                progressHandler.removeCallbacksAndMessages(null);
                                progressHandler.postDelayed(progressRunnable, 100);
                            }
                            invalidate();
                        }
                    });

                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer go on to call the completion listener as
                    // well.
                    prepared = false;
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting and then seeking to the window start makes the clip loop instead
                    // of stopping at its end.
                    post(new Runnable() {
                            @Override
                            public void run() {
                                if(mediaPlayer != null) {
                                    mediaPlayer.start();
                                    seekTo(mediaPlayer, startPosition);
                                }
                            }
                        });
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The size is read from the player rather than from the callback arguments; a
                    // subclass can then react before the redraw.
                    videoHeight = mp.getVideoHeight();
                    videoWidth = mp.getVideoWidth();
                    onVideoSizeChanged2();
                    postInvalidate();
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    seeking = false;
                }
            });
        }
        mediaPlayer.setSurface(surface);
        try {
            // An exception from the metadata lookup, setDataSource or prepareAsync is printed, and
            // the player stays unprepared.
            rotation = TrackSelector.getVideoInfo(videoPath).rotation;
            mediaPlayer.reset();

            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
            // Setting both channels to volume 0 keeps playback silent.
            mediaPlayer.setVolume(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each video size change, with videoWidth and videoHeight already updated; it does
     * nothing here.
     */
    protected void onVideoSizeChanged2() {
        //let subclasses handle it
    }

    /**
     * Catches the IllegalStateException that MediaPlayer.seekTo throws in states where seeking is
     * not allowed, so callers need not check the player's state.
     */
    private void seekTo(MediaPlayer mediaPlayer, int startPosition) {
        try {
            if(mediaPlayer != null) {
                mediaPlayer.seekTo(startPosition);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The previous wrapper is released before the new texture is wrapped, so only one Surface
        // is held at a time.
        if(this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        this.surface = new Surface(surface);
        // Without a pending setup, the last path, if any, is reopened, which restores playback
        // after the texture was destroyed and recreated.
        if(pendingSetup != null) {
            pendingSetup.run();
        } else {
            openVideo();
        }
        pendingSetup = null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Because the Surface is dropped here too, openVideo does nothing until a new texture arrives.
     */
    public void release() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(surface != null) {
            surface.release();
        }
        surface = null;
        progressHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        stopped = true;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Unlike release, this keeps the Surface and the progress poll; with videoPath null, openVideo
     * returns early until a new path is set.
     */
    public void reset() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoPath = null;
        prepared = false;
    }

    public void pause() {
        playing = false;
        // Pausing happens only when the player is prepared and running; setting stopped and
        // clearing callbacks then ends the poll.
        if(prepared && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        stopped = true;
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * If the player is not prepared yet, the stored startPosition is still used later, because the
     * prepared callback seeks to it.
     */
    public void updatePlayback(boolean start, int startPosition, int endOffset) {
        this.startPosition = startPosition;
        this.endOffset = endOffset;

        stopped = false;

        if(progressHandler != null && start) {
            playing = true;
            if(prepared) {
                seekTo(mediaPlayer, startPosition);
                if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.postDelayed(progressRunnable, 100);
            seeking = false;
        } else {
            // A pause request that arrives while an earlier paused seek is still pending is
            // ignored, leaving the flags unchanged.
            if(seeking) {
                return;
            }
            playing = false;
            progressHandler.removeCallbacksAndMessages(null);
            if(prepared) {
                if(mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                // Example: two paused calls with startPosition 1000 seek only once, because on the
                // second call lastPosition already equals 1000.
                if(mediaPlayer != null && lastPosition != startPosition) {
                    seeking = true;
                    seekTo(mediaPlayer, startPosition);
                }
            }
        }
        // Recorded on both branches, so the next paused call compares against the most recent
        // window start.
        lastPosition = startPosition;
    }

}
