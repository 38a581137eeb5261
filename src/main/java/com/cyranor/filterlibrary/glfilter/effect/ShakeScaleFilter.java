package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** A pulsing zoom, driven by the effect time. */
public class ShakeScaleFilter extends TimedFilter {

    public ShakeScaleFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_shake_scale.glsl"));
    }
}
