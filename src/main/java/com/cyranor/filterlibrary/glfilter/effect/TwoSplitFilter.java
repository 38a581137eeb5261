/*
 * Renders through the common vertex shader with a two-way split fragment shader that is read from
 * the assets folder.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** The frame shown twice, stacked. */
public class TwoSplitFilter extends GlFilter {

    public TwoSplitFilter(Context context) {
        // The asset is read when the filter is built; an unreadable path yields null shader text.
        super(context, GlFilter.VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_split_two.glsl"));
    }
}
