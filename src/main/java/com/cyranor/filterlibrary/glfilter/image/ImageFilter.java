package com.cyranor.filterlibrary.glfilter.image;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;

/** Draws the input image unchanged (the first step of a chain). */
public class ImageFilter extends GlFilter {

    public ImageFilter(Context context) {
        super(context);
    }
}
