/*
 * Draws each frame with the shared vertex shader and a split fragment shader loaded as text from
 * the app's assets.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Three stacked bands of the frame's middle. */
public class ThreeSplitFilter extends GlFilter {

    public ThreeSplitFilter(Context context) {
        // The shader text is read once, at construction, and is null when the asset cannot be
        // opened.
        super(context, GlFilter.VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_split_three.glsl"));
    }
}
