/*
 * Blurs the whole frame with a fragment shader read from the app's assets and the shared
 * pass-through vertex shader.
 */
package com.cyranor.filterlibrary.glfilter.base;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Blurs the whole frame. */
public class GaussianBlurFilter extends GlFilter {

    public GaussianBlurFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/base/fragment_gaussian_blur.glsl"));
    }
}
