/*
 * Filters the frame with the base vertex shader and an edge-blur fragment shader whose source text
 * comes from the assets.
 */
package com.cyranor.filterlibrary.glfilter.frame;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Blurs the frame towards its edges. */
public class FrameEdgeBlurFilter extends GlFilter {

    public FrameEdgeBlurFilter(Context context) {
        // This reads from the asset's base shader folder, not the frame folder; a missing asset
        // gives null text.
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/base/fragment_frame_edge_blur.glsl"));
    }
}
