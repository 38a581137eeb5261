/*
 * Plays a video from a Uri through a VideoPlayer into an external OES texture and draws it with a
 * shader that applies the SurfaceTexture's transform matrix. setDataSource swaps in a player,
 * copies the stored looping and volume settings onto it, wraps its listeners and requests a
 * surface. onPrepareSurface creates the texture, SurfaceTexture and Surface, attaches the Surface
 * to the player and starts asynchronous preparation on the main thread. When preparation finishes
 * the texture size is set and playback may start. Each new frame triggers a view refresh, onDraw
 * latches the frame with updateTexImage, and onPreDraw binds the texture and matrix; onDestroy
 * frees the GL objects and the player.
 */
package com.cyranor.filterlibrary.edit.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.view.PreviewView;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer extends BaseFilterRender implements SurfaceTexture.OnFrameAvailableListener {

    private Uri uri;
    private VideoPlayer player;

    private Surface surface;
    private SurfaceTexture surfaceTexture;

    private PreviewView view;
    /**
     * Set when the player finishes preparing and cleared whenever a new surface is set up or the
     * player is released; play() starts the player directly only while it is true.
     */
    private boolean prepared;
    /**
     * Read in onPrepared; calling play() before preparation sets it so that playback begins once
     * the player is prepared.
     */
    private boolean autoPlay = true;
    /**
     * Looping and volume are stored so that setDataSource can apply them to a player supplied
     * later.
     */
    private boolean looping;
    private float volumeLeft = 1.0f;
    private float volumeRight = 1.0f;

    private VideoPlayer.OnPreparedListener preparedListener;
    private VideoPlayer.OnCompletionListener completionListener;
    private VideoPlayer.ErrorListener errorListener;

    private int matrixLocation;
    /**
     * Filled each frame from the SurfaceTexture and uploaded as u_Matrix.
     */
    private float[] transformMatrix = new float[16];
    /**
     * initShaders runs from the constructor before any caller can set this field, so onDrawFrame
     * runs it again before the program is first linked; onPrepared reads it when sizing the
     * texture.
     */
    boolean sideBySide;


    public VideoRenderer(Context context, PreviewView view, Uri uri, VideoPlayer player) {
        this.view = view;

        initShaders();

        try {
            // An IOException from the player is only printed, and construction still completes.
            setDataSource(context, uri, player);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initShaders() {
        // Texture coordinates are multiplied by u_Matrix so the frame is oriented and cropped as
        // the SurfaceTexture reports; positions pass through unchanged.
        setVertexShader("uniform mat4 u_Matrix;\nattribute vec4 position;\nattribute vec2 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n   vec4 texPos = u_Matrix * vec4(inputTextureCoordinate, 1, 1);\n   textureCoordinate = texPos.xy;\n   gl_Position = position;\n}\n");
        if (sideBySide) {
            // side-by-side video: sample only the left half
            setFragmentShader("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES inputImageTexture;\nvarying vec2 textureCoordinate;\nvoid main() {\n  vec2 texHalf=vec2(textureCoordinate.x*0.5,textureCoordinate.y); \n   gl_FragColor = texture2D(inputImageTexture, texHalf);\n}\n");
        } else {
            setFragmentShader("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES inputImageTexture;\nvarying vec2 textureCoordinate;\nvoid main() {\n   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
        }
    }

    public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(VideoPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(VideoPlayer.ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Does nothing for a null uri. Otherwise the current player is released first; player must not
     * be null, since it is used right away.
     */
    public void setDataSource(Context context, Uri uri, VideoPlayer player) throws IOException {
        if (uri != null) {
            release();
            this.uri = uri;
            this.player = player;
            this.player.setDataSource(context, this.uri);
            this.player.setLooping(looping);
            this.player.setVolume(volumeLeft, volumeRight);
            // The wrapper records readiness and sizes the texture before the caller's listener is
            // notified.
            this.player.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(VideoPlayer player) {
                    prepared = true;
                    if (autoPlay) {
                        player.start();
                    }
                    // Width is halved for side-by-side input: a 1920x1080 video gives a 960x1080
                    // texture, matching the left half that the shader samples.
                    setTextureSize(sideBySide ? VideoRenderer.this.player.getVideoWidth() / 2 : VideoRenderer.this.player.getVideoWidth(),
                            VideoRenderer.this.player.getVideoHeight());
                    if (VideoRenderer.this.preparedListener != null) {
                        VideoRenderer.this.preparedListener.onPrepared(player);
                    }
                }
            });
            this.player.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(VideoPlayer player) {
                    if (VideoRenderer.this.completionListener != null) {
                        VideoRenderer.this.completionListener.onCompletion(player);
                    }
                }
            });
            this.player.setOnErrorListener(new VideoPlayer.ErrorListener() {
                @Override
                public boolean onError(VideoPlayer player, int what, int extra) {
                    // Returns true when no error listener is set, and otherwise whatever that
                    // listener returns.
                    return errorListener == null || errorListener.onError(player, what, extra);
                }
            });
            requestSurfacePrepare();
            this.view.refresh();
        }
    }

    public int getVideoWidth() {
        // 0 until a player is set, and again after release.
        return player != null ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public VideoPlayer getPlayer() {
        return this.player;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Applied immediately only when a player exists; otherwise the stored value is used by the
        // next setDataSource.
        if (this.player != null) {
            this.player.setLooping(this.looping);
        }
    }

    public void setVolume(float left, float right) {
        this.volumeLeft = left;
        this.volumeRight = right;
        if (this.player != null) {
            this.player.setVolume(volumeLeft, volumeRight);
        }
    }

    @Override
    protected void onDraw() {
        try {
            // Latches the newest decoded frame into inputTexture; a failure is printed, and
            // drawing continues with whatever the texture held.
            surfaceTexture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDraw();
    }

    @Override
    public void onDrawFrame() {
        // The program is linked from the shader sources on the first draw, so they are picked
        // here to follow a sideBySide set after construction.
        if (programHandle == 0) {
            initShaders();
        }
        super.onDrawFrame();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Looked up after the program is linked; onPreDraw uploads the matrix to this location
        // each frame.
        matrixLocation = GLES30.glGetUniformLocation(programHandle, "u_Matrix");
    }

    @Override
    protected void onPrepareSurface() {
        super.onPrepareSurface();
        // A new surface means the player prepares again, so readiness is reset until onPrepared
        // fires.
        prepared = false;
        // Deletes the texture from any earlier preparation, so repeated calls do not pile up GL
        // textures.
        if (inputTexture != GLES30.GL_NONE) {
            int[] texture = new int[1];
            texture[0] = inputTexture;
            GLES30.glDeleteTextures(1, texture, 0);
            inputTexture = GLES30.GL_NONE;
        }
        int[] texture = new int[1];
        GLES30.glGenTextures(1, texture, 0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // Linear filtering with clamp-to-edge wrapping; external textures accept no other wrap
        // mode.
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        inputTexture = texture[0];
        // The old SurfaceTexture and Surface are released before new ones wrap the fresh texture.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        surfaceTexture = new SurfaceTexture(inputTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(surfaceTexture);
        // player must be set by now; the Surface routes decoded frames into the SurfaceTexture.
        player.setSurface(surface);
        // prepareAsync is posted to the main thread's looper rather than run on the thread calling
        // onPrepareSurface, and any exception it throws is printed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    player.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Only asks the view to redraw; the frame is pulled into the texture later, by onDraw.
        view.refresh();
    }

    @Override
    protected void onPreDraw() {
        // Calls the base prepareDraw, then binds the external texture to unit 0, points the
        // sampler at that unit and uploads the current transform matrix.
        super.prepareDraw();
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture);
        GLES30.glUniform1i(inputTextureHandle, 0);
        surfaceTexture.getTransformMatrix(transformMatrix);
        GLES30.glUniformMatrix4fv(matrixLocation, 1, false, transformMatrix, 0);
    }

    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    public void play() {
        // Before preparation this only sets autoPlay, so the start then happens in onPrepared.
        if (prepared && player != null) {
            player.start();
        } else {
            autoPlay = true;
        }
    }

    public void pause() {
        if (player != null) {
            // An IllegalStateException from a player in an unsuitable state is printed and
            // ignored.
            try {
                player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(int msec) {
        if (player != null) {
            try {
                // Same handling as pause: a state error is printed and the seek is dropped.
                player.seekTo(msec);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // Clears the source; prepared is reset only when a player was held.
        uri = null;
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, then the SurfaceTexture, Surface and texture are freed, and
        // the player is released last.
        super.onDestroy();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (inputTexture != GLES30.GL_NONE) {
            int[] texture = new int[1];
            texture[0] = inputTexture;
            GLES30.glDeleteTextures(1, texture, 0);
            inputTexture = GLES30.GL_NONE;
        }
        this.release();
    }
}
