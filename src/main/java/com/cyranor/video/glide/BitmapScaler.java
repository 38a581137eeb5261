package com.cyranor.video.glide;

import android.graphics.Bitmap;

/**
 * Scales bitmaps by a factor.
 */
public final class BitmapScaler {

    private BitmapScaler() {
    }

    /** Returns the bitmap scaled by scale (at least 1x1); recycle frees the source when a copy was made. */
    public static Bitmap scale(Bitmap source, float scale, boolean recycle) {
        if (source == null || scale <= 0f || scale == 1f) {
            return source;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (recycle && scaled != source) {
            source.recycle();
        }
        return scaled;
    }
}
