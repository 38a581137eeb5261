package com.cyranor.filterlibrary.glfilter.base;

import android.content.Context;


/** Draws the chain's result to the screen or the encoder surface. */
public class DisplayFilter extends GlFilter {

    public DisplayFilter(Context context) {
        super(context);
    }
}
