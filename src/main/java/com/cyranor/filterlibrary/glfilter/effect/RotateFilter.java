/*
 * Feeds the rotate shader three uniforms: scale, rotate and type. updateFrameTime sets scale to
 * the progress through the inherited startTime to endTime window, rotate to the image aspect ratio
 * and type from the inherited frequency. updateAnimation, run on each TimedFilter.setTime,
 * overwrites scale with a value bouncing between 1.0 and 1.5. onDrawFrameBegin uploads whichever
 * values were set last.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

public class RotateFilter extends TimedFilter {

    private float scale = 1.0f;
    private float rotate = 0.0f;
    private int type = 0;

    private int scaleLocation;
    private int rotateLocation;
    private int typeLocation;

    // 动画相位
    private float phase = 0.0f;
    // 是否前进
    private boolean forward = true;

    public RotateFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    public RotateFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = aPosition;                               \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n",
                GlUtils.getShaderFromAssets(context, "shader/effect/fragment_effect_rotate.glsl"));
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (programHandle != -1) {
            scaleLocation = GLES30.glGetUniformLocation(programHandle, "scale");
            rotateLocation = GLES30.glGetUniformLocation(programHandle, "rotate");
            typeLocation = GLES30.glGetUniformLocation(programHandle, "type");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GLES30.glUniform1f(scaleLocation, scale);
        GLES30.glUniform1f(rotateLocation, rotate);
        // type is an int but is sent with glUniform1f, so the shader receives 0.0 or 1.0.
        GLES30.glUniform1f(typeLocation, type);
    }

    @Override
    public void updateFrameTime(float frameTime, float speed) {
        super.updateFrameTime(frameTime, speed);

        float duration = endTime - startTime;
        float current = frameTime - startTime;
        // Clamped progress: startTime 2, endTime 4 and frameTime 3 give 0.5; times outside the
        // window give 0 or 1.
        float process = Math.min(Math.max(current, 0.0f), duration) / duration;
        scale = process;
        // The width is cast first so the division is in floating point: 1080 by 1920 gives 0.5625,
        // not 0.
        rotate = (float)getImageWidth() / getImageHeight();
        // Any positive frequency selects type 1; zero or negative selects 0.
        type = (frequency > 0) ? 1 : 0;
    }

    @Override
    protected void updateAnimation() {
        float t = this.time % 33.f;
        phase += (forward ? t : -t) * 0.0067f;
        if (phase >= 1.0f) {
            forward = false;
        } else if (phase <= 0.0f) {
            forward = true;
        }
        // Overwrites the progress-based scale set in updateFrameTime; phase 0.5 gives cosineWave
        // 0.5 and scale 1.25.
        scale = 1.0f + cosineWave(phase) * 0.5f;
    }

    private float cosineWave(float value) {
        return 0.5f + (float)Math.cos((value + 1.f) * Math.PI) / 2.f;
    }
}
