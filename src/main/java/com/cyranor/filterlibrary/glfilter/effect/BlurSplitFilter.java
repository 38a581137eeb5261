package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** The sharp frame in the middle, blurred above and below. */
public class BlurSplitFilter extends GlFilter {

    public BlurSplitFilter(Context context) {
        super(context, GlFilter.VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_blur_split.glsl"));
    }
}
