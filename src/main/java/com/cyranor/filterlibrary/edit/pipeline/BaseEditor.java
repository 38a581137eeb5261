package com.cyranor.filterlibrary.edit.pipeline;

import android.opengl.GLES30;

import com.cyranor.filterlibrary.edit.bitmapcache.Cache;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that processes its input with its own chain ({@link #onDraw}) and draws the result to
 * its output through its render items. It starts with one item that draws the processed
 * texture, flipped top to bottom when flip is set.
 */
public class BaseEditor extends BaseFilterRender {

    protected int surfaceWidth;
    protected int surfaceHeight;
    protected final List<Runnable> pendingTasks = new ArrayList<>();
    protected Cache bitmapCache;
    private boolean inited;

    public BaseEditor(boolean flip) {
        if (flip) {
            textureBuffer = GlUtils.createFloatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        }
        addRenderItem(new RenderItem() {
            @Override
            public void render(int texture, BaseEditor editor) {
                editor.drawToOutput(texture);
            }
        });
    }

    public void setBitmapCache(Cache cache) {
        bitmapCache = cache;
    }

    @Override
    public void onDrawFrame() {
        if (getWidth() != surfaceWidth || getHeight() != surfaceHeight) {
            surfaceWidth = getWidth();
            surfaceHeight = getHeight();
            if (inited) {
                onOutputSizeChanged();
            }
        }
        super.onDrawFrame();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        inited = true;
        onInit();
        onOutputSizeChanged();
    }

    protected void onInit() {
    }

    protected void onOutputSizeChanged() {
    }

    /** The editor draws through its render items; the base draw is replaced by the subclass's. */
    @Override
    protected void onPreDraw() {
    }

    /** Draws texture to this editor's output (its frame buffer, or the surface when last). */
    public void drawToOutput(int texture) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, outputFrameBuffer);
        GLES30.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES30.glUseProgram(programHandle);
        prepareDraw();
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glUniform1i(inputTextureHandle, 0);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void runPendingTasks(List<Runnable> tasks) {
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
