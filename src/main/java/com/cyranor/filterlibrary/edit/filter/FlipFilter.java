package com.cyranor.filterlibrary.edit.filter;

import com.cyranor.filterlibrary.edit.pipeline.FrameInfo;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/**
 * Mirrors the frame left-right (flipX) and/or top-bottom (flipY), as the user sees the video:
 * for a source turned a quarter (rotation 90 or 270) the two axes of its frame swap.
 */
public class FlipFilter extends FrameInfo {

    public FlipFilter(String path, boolean flipX, boolean flipY) {
        if (TrackSelector.getVideoInfo(path).rotation / 90 % 2 != 0) {
            boolean swap = flipX;
            flipX = flipY;
            flipY = swap;
        }
        float l = flipX ? 1f : 0f;
        float r = 1f - l;
        float b = flipY ? 1f : 0f;
        float t = 1f - b;
        textureBuffer = GlUtils.createFloatBuffer(new float[]{l, b, r, b, l, t, r, t});
    }
}
