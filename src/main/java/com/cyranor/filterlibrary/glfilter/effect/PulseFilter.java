/*
 * Drives the 70s vertex and fragment shaders through a single scale value. Both updateFrameTime
 * and updateAnimation overwrite it, so whichever ran last before a draw decides what is sent.
 * onDrawFrameBegin uploads that value as the uTime uniform, together with the image width and
 * height as integers.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

public class PulseFilter extends TimedFilter {

    private boolean forward = true;
    private float scale = 1.0f;
    private float phase = 0.0f;

    private int timeLocation;
    private int imageWidthLocation;
    private int imageHeightLocation;

    public PulseFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    public PulseFilter(Context context) {
        this(context, GlUtils.getShaderFromAssets(context, "shader/effect/vertex_effect_70s.glsl"), GlUtils.getShaderFromAssets(context, "shader/effect/fragment_effect_70s.glsl"));
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (programHandle != -1) {
            timeLocation = GLES30.glGetUniformLocation(programHandle, "uTime");
            imageWidthLocation = GLES30.glGetUniformLocation(programHandle, "imageWidth");
            imageHeightLocation = GLES30.glGetUniformLocation(programHandle, "imageHeight");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GLES30.glUniform1f(timeLocation, scale);
        GLES30.glUniform1i(imageWidthLocation, getImageWidth());
        GLES30.glUniform1i(imageHeightLocation, getImageHeight());
    }

    @Override
    public void updateFrameTime(float frameTime, float speed) {
        super.updateFrameTime(frameTime, speed);

        float duration = endTime - startTime;
        float current = frameTime - startTime;
        // Progress is the time since startTime, clamped to the startTime to endTime window,
        // divided by the window length.
        float process = Math.min(Math.max(current, 0.0f), duration) / duration;
        // Linear blend from startValue to endValue: with 1 and 2 and progress 0.25 the value is
        // 1.25.
        scale = startValue + (endValue - startValue) * process;
    }

    @Override
    protected void updateAnimation() {
        // Same bouncing phase as the other timed effects: time 1000 gives t = 10 and a phase step
        // of 0.067, and the cosine curve keeps scale between 1.0 and 1.5.
        float t = this.time % 33.f;
        phase += (forward ? t : -t) * 0.0067f;
        if (phase >= 1.0f) {
            forward = false;
        } else if (phase <= 0.0f) {
            forward = true;
        }
        scale = 1.0f + cosineWave(phase) * 0.5f;
    }

    private float cosineWave(float value) {
        return 0.5f + (float)Math.cos((value + 1.f) * Math.PI) / 2.f;
    }
}
