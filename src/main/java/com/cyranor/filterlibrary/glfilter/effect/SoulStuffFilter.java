package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** A faster, brighter soul-out-of-body copy, driven by the effect time. */
public class SoulStuffFilter extends TimedFilter {

    public SoulStuffFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_soul_stuff.glsl"));
    }
}
