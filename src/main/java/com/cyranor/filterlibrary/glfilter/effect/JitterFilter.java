/*
 * Feeds a scan-line jitter and color drift shader with values set per frame. updateFrameTime ramps
 * the jitter amounts over the inherited startTime to endTime window and copies the inherited drift
 * values. updateAnimation, run on each TimedFilter.setTime, swings a scale uniform between 1.0 and
 * 1.5. onDrawFrameBegin uploads all five values.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

public class JitterFilter extends TimedFilter {

    private float scale = 1.0f;

    private float scanLineJitterX;
    private float scanLineJitterY;
    private float colorDriftX;
    private float colorDriftY;

    private int scaleLocation;
    private int scanLineJitterXLocation;
    private int scanLineJitterYLocation;
    private int colorDriftXLocation;
    private int colorDriftYLocation;

    // 动画相位
    private float phase = 0.0f;
    // 是否前进
    private boolean forward = true;

    public JitterFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    public JitterFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = aPosition;                               \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n",
                GlUtils.getShaderFromAssets(context, "shader/effect/fragment_effect_doudong.glsl"));
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (programHandle != -1) {
            scaleLocation = GLES30.glGetUniformLocation(programHandle, "scale");
            scanLineJitterXLocation = GLES30.glGetUniformLocation(programHandle, "uScanLineJitter_x");
            scanLineJitterYLocation = GLES30.glGetUniformLocation(programHandle, "uScanLineJitter_y");
            colorDriftXLocation = GLES30.glGetUniformLocation(programHandle, "uColorDrift_x");
            colorDriftYLocation = GLES30.glGetUniformLocation(programHandle, "uColorDrift_y");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GLES30.glUniform1f(scaleLocation, scale);
        GLES30.glUniform1f(scanLineJitterXLocation, scanLineJitterX);
        GLES30.glUniform1f(scanLineJitterYLocation, scanLineJitterY);
        GLES30.glUniform1f(colorDriftXLocation, colorDriftX);
        GLES30.glUniform1f(colorDriftYLocation, colorDriftY);
    }

    @Override
    public void updateFrameTime(float frameTime, float speed) {
        super.updateFrameTime(frameTime, speed);

        // Progress is the time since startTime, clamped to the window and divided by its length:
        // startTime 1 and endTime 3 give 0.5 at frameTime 2, 0 at frameTime 0 and 1 at frameTime
        // 5.
        float duration = endTime - startTime;
        float current = frameTime - startTime;
        float process = Math.min(Math.max(current, 0.0f), duration) / duration;
        // Both jitter amounts scale linearly from 0 up to startValue and endValue respectively as
        // progress goes from 0 to 1.
        scanLineJitterX = startValue * process;
        scanLineJitterY = endValue * process;
        colorDriftX = driftX;
        colorDriftY = driftY;
    }

    @Override
    protected void updateAnimation() {
        // The step comes from the millisecond time modulo 33, so time 1000 gives t = 10 and moves
        // the phase by 0.067 in the current direction.
        float t = this.time % 33.f;
        phase += (forward ? t : -t) * 0.0067f;
        // The direction flips only after a bound is crossed, so phase can overshoot slightly past
        // 0 or 1 before turning back.
        if (phase >= 1.0f) {
            forward = false;
        } else if (phase <= 0.0f) {
            forward = true;
        }
        scale = 1.0f + cosineWave(phase) * 0.5f;
    }

    private float cosineWave(float value) {
        // Maps phase 0 to 0, 0.5 to 0.5 and 1 to 1 along a smooth cosine curve. Because cosine
        // stays within -1 to 1, the result stays within 0 to 1 even when phase overshoots, which
        // keeps scale within 1.0 to 1.5.
        return 0.5f + (float)Math.cos((value + 1.f) * Math.PI) / 2.f;
    }
}
