package com.cyranor.scan.util;

import android.content.Context;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

    /**
     * 通过最低的缩略图大小计算合适的SampleSize
     * @param context Context
     * @param desiredSize 期望控件的宽高
     * @return 屏幕宽度与期望大小之比，最小为1
     */
    public static int getSampleSize(Context context, int desiredSize){
        // For example, 1080 px and desiredSize 360 give 3. Widths under half of desiredSize round
        // to 0, which is raised to 1.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int sampleSize = Math.round(width / (float) desiredSize);
        return sampleSize == 0 ? 1 : sampleSize;
    }
}
