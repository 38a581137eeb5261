/*
 * Glide bitmap transformation that rounds corners with a fixed 8-pixel radius and ignores the
 * requested output size. Every instance is equal to every other and hashes and keys the disk cache
 * by the same ID string. Glide therefore treats all instances as one transformation and reuses
 * cached results across them.
 */
package com.cyranor.scan.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds the corners of the selection panel's thumbnails.
 */
public class ImageTransform extends BitmapTransformation {

    /**
     * Changing this string changes the disk cache key, so bitmaps cached under the old key are no
     * longer matched.
     */
    private static final String ID = "com.cyranor.scan.transform.ImageTransform";
    private static final int RADIUS = 8;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the radius is applied to the bitmap at its given
        // size.
        return TransformationUtils.roundedCorners(pool, toTransform, RADIUS);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
