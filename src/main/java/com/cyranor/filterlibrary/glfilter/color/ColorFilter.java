package com.cyranor.filterlibrary.glfilter.color;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;

/** The colour slot of the editor's chain: draws the frame with its colours as they are. */
public class ColorFilter extends GlFilter {

    public ColorFilter(Context context) {
        super(context);
    }
}
