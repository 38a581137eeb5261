/*
 * Draws a sticker as a GL filter pass over the incoming frame. Textures are created lazily on the
 * first onDrawFrameBegin, when a GL context is current. They come from the config's frame files,
 * or else from the view's bitmap. Every frame binds the current animation frame to texture unit 1
 * together with a normalized placement rectangle. setTimeRange gates drawFrameBuffer, which passes
 * the input through unchanged while hidden. onDestroy frees the textures, and a later draw reloads
 * them.
 */
package com.cyranor.filterlibrary.glfilter.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES30;
import android.os.SystemClock;
import android.view.View;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.sticker.bean.ImageAssetConfig;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.utilslibrary.view.BaseImageView;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * Lays a sticker over the frame: the config's images (animated when there are several), over
 * the whole frame, or, for a sticker view placed by the user, its picture where the view sits
 * in its parent and only between the view's start and end times (ms).
 */
public class ViewFilter extends GlFilter {

    public ImageAssetConfig assetConfig;
    private final BaseImageView view;
    /**
     * Holds x, y, width and height as fractions of the frame, with y counted from the bottom; the
     * default covers the whole frame.
     */
    private final float[] rect = {0f, 0f, 1f, 1f};
    private int[] textures;
    private int stickerHandle;
    private int rectHandle;
    /**
     * Starts true, so stickers without a view are always drawn.
     */
    private boolean shown = true;
    /**
     * The animation clock starts at construction, not at the first draw.
     */
    private final long startedAt = SystemClock.uptimeMillis();

    public ViewFilter(Context context, ImageAssetConfig assetConfig) {
        this(context, assetConfig, null, 0, 0);
    }

    public ViewFilter(Context context, ImageAssetConfig assetConfig, BaseImageView view, int frameWidth, int frameHeight) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/sticker/fragment_view.glsl"));
        this.assetConfig = assetConfig;
        this.view = view;
        if (view != null && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                // Example: a 1000x2000 parent with the view at (250, 500) sized 500x400 gives
                // 0.25, then 1 - 0.25 - 0.2 = 0.55, 0.5 and 0.2; an unmeasured parent keeps the
                // full frame.
                rect[0] = view.getX() / parent.getWidth();
                rect[2] = view.getWidth() / (float) parent.getWidth();
                rect[3] = view.getHeight() / (float) parent.getHeight();
                // The view measures from the top, texture coordinates from the bottom.
                rect[1] = 1f - view.getY() / parent.getHeight() - rect[3];
            }
        }
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        // Uniform lookups need a linked program, so they run only when the base setup succeeded.
        if (isInitialized) {
            stickerHandle = GLES30.glGetUniformLocation(programHandle, "stickerTexture");
            rectHandle = GLES30.glGetUniformLocation(programHandle, "stickerRect");
        }
    }

    /** position: the playing time (µs); a sticker view shows only inside its own time range. */
    @Override
    public void setTimeRange(long position, long duration) {
        if (view != null) {
            // Microseconds to milliseconds: 2,500,000 µs becomes 2500 ms.
            long ms = position / 1000;
            // An end time of zero or less means the sticker shows until the end.
            shown = ms >= view.getStartTime() && (view.getEndTime() <= 0 || ms <= view.getEndTime());
        }
    }

    @Override
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!shown) {
            // Returning the input texture lets the next filter receive the frame untouched.
            return textureId;
        }
        return super.drawFrameBuffer(textureId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        if (textures == null) {
            loadTextures();
        }
        int index = 0;
        if (textures.length > 1 && assetConfig != null && assetConfig.duration > 0) {
            // The frame index is elapsed ms / duration, wrapped: 1000 ms at 40 ms with 3 frames
            // gives 25 % 3 = 1.
            index = (int) ((SystemClock.uptimeMillis() - startedAt) / assetConfig.duration % textures.length);
        }
        // Texture unit 1 is used; with no textures, -1 is bound.
        GlUtils.bindTexture(stickerHandle, textures.length > 0 ? textures[index] : -1, 1);
        GLES30.glUniform4fv(rectHandle, 1, rect, 0);
    }

    private void loadTextures() {
        if (assetConfig != null && !assetConfig.frames.isEmpty()) {
            textures = new int[assetConfig.frames.size()];
            for (int i = 0; i < textures.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(new File(assetConfig.path, assetConfig.frames.get(i)).getPath());
                // A file that fails to decode yields -1 from createTexture.
                textures[i] = GlUtils.createTexture(bitmap);
            }
            return;
        }
        Drawable drawable = view != null ? view.getDrawable() : null;
        // Any drawable other than a BitmapDrawable leaves an empty array, so draws bind -1.
        textures = drawable instanceof BitmapDrawable
                ? new int[]{GlUtils.createTexture(((BitmapDrawable) drawable).getBitmap())} : new int[0];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textures != null) {
            for (int texture : textures) {
                GlUtils.deleteTexture(texture);
            }
            // Nulling the array makes a later draw reload the textures.
            textures = null;
        }
    }
}
