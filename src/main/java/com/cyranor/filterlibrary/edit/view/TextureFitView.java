package com.cyranor.filterlibrary.edit.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The preview: a GL surface that draws a render pipeline on demand and keeps the aspect ratio
 * of its content inside the space it is given.
 */
public class TextureFitView extends GLSurfaceView implements PreviewView, GLSurfaceView.Renderer {

    private FilterPipeline pipeline;
    private float aspectRatio;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureFitView(Context context) {
        this(context, null);
    }

    public TextureFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(3);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setRenderPipeline(BaseFilterRender render) {
        FilterPipeline next = new FilterPipeline();
        next.setup(this, (Runnable) null);
        next.setSource(render);
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            next.setup(this, surfaceWidth, surfaceHeight);
        }
        pipeline = next;
    }

    @Override
    public FilterPipeline getRenderPipeline() {
        return pipeline;
    }

    /** Fits the view to width / height = ratio; true when that changes its layout. */
    @Override
    public boolean zoomBy(float ratio, int x, int y) {
        if (ratio <= 0 || ratio == aspectRatio) {
            return false;
        }
        aspectRatio = ratio;
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        if (width / (float) height > aspectRatio) {
            width = Math.round(height * aspectRatio);
        } else {
            height = Math.round(width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    /** Draws the next frame. */
    @Override
    public void refresh() {
        requestRender();
    }

    /**
     * Frees the pipeline's GL objects on the GL thread. The field is cleared before the release is
     * queued there, so that thread draws no frame from the released pipeline.
     */
    @Override
    public void release() {
        if (pipeline != null) {
            FilterPipeline released = pipeline;
            pipeline = null;
            released.release();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (pipeline != null) {
            pipeline.setup(this, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (pipeline != null) {
            pipeline.render();
        }
    }
}
