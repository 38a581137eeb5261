package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.graphics.RectF;

/**
 * MV视频回调机制
 */
public interface MovieCallback {
    void onVideoSizeChanged(int width, int height, int rotation);
    void onCropChanged(RectF cropRect, int rotation);
    /**
     * Both times are in microseconds.
     */
    void onTimeRangeChanged(long startTimeUs, long endTimeUs) ;
}
