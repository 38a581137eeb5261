/*
 * Overlays a caller-supplied text texture: its uniform handle is looked up when the program links,
 * and on every draw the texture from setTextTexture is bound to unit 1 beside the frame on unit 0.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/** Lays a texture of rendered text over the frame. */
public class TextFilter extends GlFilter {
    private int textTexture = -1;
    private int textTextureHandle;

    public TextFilter(Context context) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/effect/fragment_text.glsl"));
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (isInitialized) {
            // Set during the base constructor; the field has no initialiser, so the value is kept.
            textTextureHandle = GLES30.glGetUniformLocation(programHandle, "textTexture");
        }
    }

    /** The texture drawn over the next frames. */
    public void setTextTexture(int texture) {
        // Not owned here: release does not delete it, so the caller keeps and frees it.
        textTexture = texture;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GlUtils.bindTexture(textTextureHandle, textTexture, 1);
    }
}
