/*
 * Shows the frame as a 3 x 3 grid via an asset fragment shader; nothing but the input texture is
 * set, so the layout stays fixed.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** The frame in a 3 x 3 grid. */
public class NineSplitFilter extends GlFilter {

    public NineSplitFilter(Context context) {
        super(context, GlFilter.VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_split_nine.glsl"));
    }
}
