/*
 * Drives a glitter shader with a color value that climbs from 0 and snaps back to 0 once it passes
 * 1. Two methods advance the same value. updateFrameTime uses the frame time and the inherited
 * frequency, and updateAnimation uses the millisecond time set through TimedFilter.setTime.
 * onDrawFrameBegin uploads the value.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

public class GlitterFilter extends TimedFilter {

    private float color;
    private int colorLocation;

    public GlitterFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = aPosition;                               \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n",
                GlUtils.getShaderFromAssets(context, "shader/effect/fragment_effect_glitter_white.glsl"));
    }

    public GlitterFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (programHandle != -1) {
            colorLocation = GLES30.glGetUniformLocation(programHandle, "color");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GLES30.glUniform1f(colorLocation, color);
    }

    @Override
    public void updateFrameTime(float frameTime, float speed) {
        super.updateFrameTime(frameTime, speed);

        // The step is the frame time modulo one period: with frequency 2 the period is 0.5, so
        // frameTime 1.3 adds 0.3.
        float duration = 1.0f / frequency;
        float t = frameTime % duration;
        color += t;
        // Resets to 0 rather than wrapping the overflow, so 0.9 plus 0.3 gives 0, not 0.2.
        if (color > 1.0f) {
            color = 0.0f;
        }
    }

    @Override
    protected void updateAnimation() {
        // Time 1010 gives 1010 % 40 = 10 and a step of 0.18; steps range up to just under 0.72.
        float t = this.time % 40.f;
        color += (t * 0.018f);
        if (color > 1.0f) {
            color = 0.0f;
        }
    }
}
