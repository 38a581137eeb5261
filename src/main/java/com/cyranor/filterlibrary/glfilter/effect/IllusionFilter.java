package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Colour-shifted copies circling the frame, driven by the effect time. */
public class IllusionFilter extends TimedFilter {

    public IllusionFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_illusion.glsl"));
    }
}
