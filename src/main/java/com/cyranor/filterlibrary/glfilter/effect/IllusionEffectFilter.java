package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** A wavy, hue-shifting illusion, driven by the effect time. */
public class IllusionEffectFilter extends TimedFilter {

    public IllusionEffectFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_illusion_effect.glsl"));
    }
}
