package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Soul out of body: a growing, fading copy of the frame, driven by the effect time. */
public class GhostFilter extends TimedFilter {

    public GhostFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_ghost.glsl"));
    }
}
