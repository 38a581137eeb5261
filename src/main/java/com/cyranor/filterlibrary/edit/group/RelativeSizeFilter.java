/*
 * Passes its input texture through unchanged and resizes itself to the input size scaled by rect's
 * width and height fractions, then refreshes; with the default full rect, a 1280×720 input stays
 * 1280×720.
 */
package com.cyranor.filterlibrary.edit.group;

import android.graphics.RectF;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.pipeline.FrameInfo;

public class RelativeSizeFilter extends BaseFilterRender {

    private RectF rect = new RectF(0, 0, 1, 1);

    @Override
    public void onInputSizeChanged(int texture, FrameInfo info) {
        outputTexture = texture;
        setWidth(Math.round(info.getWidth() * rect.width()));
        setHeight(Math.round(info.getHeight() * rect.height()));
        refresh();
    }
}
