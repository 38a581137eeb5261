/*
 * Plays a MediaPlayer's video into an OpenGL ES 3 texture and draws it through a BlurRenderer,
 * redrawing only when a new frame arrives. When the surface is sized, the view builds the renderer
 * from the stored vertex array, the view size and the flip flag. It also creates the texture and
 * SurfaceTexture and points the player's output at them. A new frame from the player sets a flag
 * under a lock on the view, and the GL thread then takes in the frame and its transform matrix
 * before drawing.
 */
package com.cyranor.scan.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频预览View
 */

public class TestVideoView extends GLSurfaceView implements GLSurfaceView.Renderer {


    private MediaPlayer player = new MediaPlayer();

    private SurfaceTexture surfaceTexture;
    private int textureId;
    private boolean frameAvailable = false;
    private float[] transformMatrix = new float[16];
    private float[] vertex;
    private Uri uri;
    BlurRenderer renderer;
    public boolean flip;

    public TestVideoView(Context context) {
        this(context, null);
    }

    public TestVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置opengl版本
        setEGLContextClientVersion(3);
        setRenderer(this);
        // Drawing happens only on requestRender, which the frame listener calls.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setUri(Uri uri){
        this.uri = uri;
    }

    public void setVertex(float[] vertex) {
        this.vertex = vertex;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    /**
     * setVertex and flip must be set before this runs, because the renderer reads them here. It
     * runs again on each resize, replacing the renderer and the texture.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        renderer = new BlurRenderer();
        renderer.initialize(getContext(), vertex, getWidth(), getHeight(), flip);
        try {
            int[] texture_ = new int[1];
            GLES30.glGenTextures(texture_.length, texture_, 0);
            textureId = texture_[0];
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (TestVideoView.this) {
                        frameAvailable = true;
                        requestRender();
                    }
                }
            });
            player.setSurface(new Surface(surfaceTexture));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        // Uses the same lock as the listener so the flag check and reset stay consistent. Without
        // a new frame, the last texture is redrawn with the previous matrix.
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                frameAvailable = false;
            }
            renderer.renderFrame(textureId, textureId, transformMatrix);
        }
    }
}
