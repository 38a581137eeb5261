/*
 * Pairs the shared vertex shader with an asset fragment shader that blurs outside the centre; no
 * uniform beyond the input texture is set from Java.
 */
package com.cyranor.filterlibrary.glfilter.base;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Blurs the frame outside its centre rectangle. */
public class GaussianBlurRectFilter extends GlFilter {

    public GaussianBlurRectFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/base/fragment_gaussian_blur_rect.glsl"));
    }
}
