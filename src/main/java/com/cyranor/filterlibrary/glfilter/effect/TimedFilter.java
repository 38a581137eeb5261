/*
 * Adds a millisecond clock to GlFilter: setTime stores it and then runs the updateAnimation hook,
 * and each draw uploads it, divided by 1000, to the time uniform.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;

public class TimedFilter extends GlFilter {

    long time;
    /** The shader's "time" uniform (seconds), where it has one. */
    private int timeHandle;

    public TimedFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    /**
     * Subclasses depend on this order, because updateAnimation reads the time just stored.
     */
    public void setTime(long time) {
        this.time = time;
        updateAnimation();
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (isInitialized) {
            timeHandle = GLES30.glGetUniformLocation(programHandle, "time");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // 2500 ms is sent as 2.5.
        GLES30.glUniform1f(timeHandle, time / 1000f);
    }

    protected void updateAnimation() {

    }
}
