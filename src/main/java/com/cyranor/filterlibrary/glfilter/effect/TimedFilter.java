package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;

/**
 * Base class for filters driven by an externally set time. By default updateAnimation does
 * nothing.
 */
public class TimedFilter extends GlFilter {

    long time;

    public TimedFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    /**
     * Stores time before calling updateAnimation, so subclasses read the new value.
     */
    public void setTime(long time) {
        this.time = time;
        updateAnimation();
    }

    protected void updateAnimation() {

    }
}
