package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Shake: zoom and colour split, driven by the effect time. */
public class ShakeFilter extends TimedFilter {

    public ShakeFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_shake.glsl"));
    }
}
