/*
 * Renders a Lottie animation, loaded from a resource folder, onto a bitmap with a software canvas
 * and uploads it to a GL texture, one frame per call of drawToTexture. onInputSizeChanged must run
 * with a positive size before drawing, since it creates the bitmap; until then drawToTexture
 * returns -1. The texture is created on the first draw and kept. It is re-uploaded whole after a
 * resize and updated in place otherwise. destroy frees it together with the program.
 */
package com.cyranor.filterlibrary.glfilter.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * Plays the resource's Lottie animation one frame per draw (holding it while paused) and gives
 * it as a texture with a transparent background, for a filter to lay over the video.
 */
public class LottieLayer extends GlFilter {

    private final LottieDrawable drawable = new LottieDrawable();
    private LottieComposition composition;
    private Bitmap bitmap;
    private final Canvas canvas = new Canvas();
    /**
     * GL texture holding the last rendered frame; -1 until the first draw, and again after
     * destroy.
     */
    private int texture = -1;
    /**
     * Set when a new bitmap replaces the old one, so the next upload reallocates the texture at
     * the new size instead of updating it in place.
     */
    private boolean resized;
    private boolean paused;
    /**
     * Offset of the shown frame from the composition's start frame, kept in 0 to duration minus
     * one.
     */
    private int frame;

    public LottieLayer(Context context, AnimationResource resource) {
        super(context);
        final File folder = new File(resource.path);
        // Loads synchronously; any read or parse failure is logged and leaves composition null,
        // which makes drawToTexture return -1.
        try (InputStream in = new FileInputStream(new File(folder, resource.animation))) {
            composition = LottieCompositionFactory.fromJsonInputStreamSync(in, resource.path).getValue();
        } catch (IOException | RuntimeException e) {
            Log.e("LottieLayer", "cannot load " + resource.path, e);
        }
        if (composition != null) {
            drawable.setComposition(composition);
            final File images = new File(folder, resource.images);
            // Image layers are decoded from the images subfolder of the resource folder by each
            // asset's file name.
            drawable.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    return BitmapFactory.decodeFile(new File(images, asset.getFileName()).getPath());
                }
            });
        }
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        // Only a positive size that differs from the current bitmap makes a new one; repeating the
        // same size keeps bitmap and texture as they are.
        if (width > 0 && height > 0 && (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            resized = true;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The animation's current frame as a texture (advancing unless paused); -1 without one. */
    public int drawToTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (composition == null || bitmap == null) {
            return -1;
        }
        if (!paused) {
            // With a 30-frame duration, frame runs 1, 2, ..., 29, 0, 1, and the first drawn frame
            // is 1, not 0; the max keeps a duration under one frame from dividing by zero.
            frame = (frame + 1) % Math.max(1, (int) composition.getDurationFrames());
        }
        drawable.setFrame((int) composition.getStartFrame() + frame);
        // Clearing to transparent keeps the previous frame from showing through transparent parts
        // of this one.
        bitmap.eraseColor(0);
        canvas.save();
        // Stretches the composition's bounds to the bitmap: 1080x1920 bounds on a 540x960 bitmap
        // give 0.5 on both axes, and a different aspect ratio distorts it.
        canvas.scale(bitmap.getWidth() / (float) composition.getBounds().width(),
                bitmap.getHeight() / (float) composition.getBounds().height());
        drawable.setBounds(composition.getBounds());
        drawable.draw(canvas);
        canvas.restore();
        if (texture == -1) {
            int[] ids = new int[1];
            GLES30.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
            // texSubImage2D needs storage of the bitmap's size, so after a resize the texture is
            // reallocated with texImage2D.
            if (resized) {
                GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
            } else {
                GLUtils.texSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            }
        }
        resized = false;
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return texture;
    }

    public void destroy() {
        release();
        // release frees only the program and frame buffer; the frame texture is held here and
        // deleted separately.
        if (texture != -1) {
            GLES30.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        drawable.clearComposition();
    }
}
