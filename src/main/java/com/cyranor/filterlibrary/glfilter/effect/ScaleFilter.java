/*
 * Pulses the scale shader by bouncing a phase between 0 and 1 on each TimedFilter.setTime call and
 * easing it through a cosine curve into a scale between 1.0 and 1.5, which onDrawFrameBegin
 * uploads. There is no frame-time override here, so only setTime moves the scale.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

public class ScaleFilter extends TimedFilter {

    private float scale = 1.0f;

    private int scaleLocation;

    // 动画相位
    private float phase = 0.0f;
    // 是否前进
    private boolean forward = true;

    public ScaleFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    public ScaleFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = aPosition;                               \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n",
                GlUtils.getShaderFromAssets(context, "shader/effect/fragment_effect_scale.glsl"));
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (programHandle != -1) {
            scaleLocation = GLES30.glGetUniformLocation(programHandle, "scale");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GLES30.glUniform1f(scaleLocation, scale);
    }

    @Override
    protected void updateAnimation() {
        float t = this.time % 33.f;
        // Each step is (time % 33) times 0.0067, so time 1000 adds or removes 0.067; the direction
        // flips only after the phase crosses 1 or 0.
        phase += (forward ? t : -t) * 0.0067f;
        if (phase >= 1.0f) {
            forward = false;
        } else if (phase <= 0.0f) {
            forward = true;
        }
        scale = 1.0f + cosineWave(phase) * 0.5f;
    }

    private float cosineWave(float value) {
        // Phase 0, 0.5 and 1 map to 0, 0.5 and 1; the curve is flat near the ends, so scale
        // lingers near 1.0 and 1.5.
        return 0.5f + (float)Math.cos((value + 1.f) * Math.PI) / 2.f;
    }
}
