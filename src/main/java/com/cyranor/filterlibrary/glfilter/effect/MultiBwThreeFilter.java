/*
 * Runs the fragment_effect_multi_bw_three shader with a fixed scale uniform of 1.2. Nothing in the
 * class changes the scale, and updateAnimation keeps the empty TimedFilter version, so only the
 * inherited time uniform varies between frames.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

public class MultiBwThreeFilter extends TimedFilter {

    private float scale = 1.2f;

    private int scaleLocation;

    public MultiBwThreeFilter(Context context, String vertexSharder, String fragmentSharder) {
        super(context, vertexSharder, fragmentSharder);
    }

    public MultiBwThreeFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = aPosition;                               \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n",
                GlUtils.getShaderFromAssets(context, "shader/effect/fragment_effect_multi_bw_three.glsl"));
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (programHandle != -1) {
            // Looked up only when the program was built; otherwise the location keeps its default
            // of 0.
            scaleLocation = GLES30.glGetUniformLocation(programHandle, "scale");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Uploaded on every draw even though it never changes.
        GLES30.glUniform1f(scaleLocation, scale);
    }
}
