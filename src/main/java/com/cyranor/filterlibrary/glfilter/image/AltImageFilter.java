package com.cyranor.filterlibrary.glfilter.image;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Draws a two-picture frame (colour above, alpha mask below) as one transparent picture. */
public class AltImageFilter extends GlFilter {

    public AltImageFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/base/fragment_alt_image.glsl"));
    }
}
