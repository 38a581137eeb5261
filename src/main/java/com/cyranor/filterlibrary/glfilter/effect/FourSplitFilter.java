/*
 * Draws the frame as a 2 x 2 grid through an asset fragment shader; no uniform beyond the input
 * texture is set, so the layout is fixed.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** The frame in a 2 x 2 grid. */
public class FourSplitFilter extends GlFilter {

    public FourSplitFilter(Context context) {
        super(context, GlFilter.VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_split_four.glsl"));
    }
}
