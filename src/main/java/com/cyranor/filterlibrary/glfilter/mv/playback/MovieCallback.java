/*
 * Callbacks a video source uses to report frame size and rotation, crop rectangle, and playback
 * time.
 */
package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.graphics.RectF;

/**
 * MV视频回调机制
 */
public interface MovieCallback {
    void onSizeChanged(int width, int height, int rotation);
    void onCropRotate(RectF cropRect, int rotation);
    void onTimeUpdate(long currentTimeUs, long durationUs) ;
}
