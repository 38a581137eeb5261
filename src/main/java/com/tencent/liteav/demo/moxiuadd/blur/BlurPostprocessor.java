/*
 * Fresco postprocessor: it blurs the decoded bitmap in place, and its cache key depends only on
 * the radius.
 */
package com.tencent.liteav.demo.moxiuadd.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco postprocessor that box-blurs the image with the given radius (kept below half the
 * image's smaller side).
 */
public class BlurPostprocessor extends BasePostprocessor {
    private final int mRadius;

    public BlurPostprocessor(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    public void process(Bitmap bitmap) {
        // For a 100x60 bitmap and radius 50, this gives min(50, 30 - 1) = 29. A side of 3 px or
        // less gives 0 or below, and the blur is skipped.
        int radius = Math.min(mRadius, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2 - 1);
        if (radius > 0) {
            IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 3, radius);
        }
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Images blurred with different radii get separate cache entries.
        return new SimpleCacheKey("blur;" + mRadius);
    }
}
