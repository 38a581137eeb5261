package com.cyranor.filterlibrary.glfilter.special;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;

/** The special-effect slot, drawn to the screen over the scaled frame. */
public class SpecialEffectFilter extends GlFilter {

    public SpecialEffectFilter(Context context) {
        super(context);
    }
}
