/*
 * Applies a colour lookup table. The LUT image named by the resource is decoded from its folder
 * into a texture at construction. At each draw that texture is bound to unit 1, beside the input
 * on unit 0, with the resource's strength. Without a resource or LUT name the texture stays -1 and
 * strength is sent as 0.
 */
package com.cyranor.filterlibrary.glfilter.color;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.io.File;

/** Maps the frame's colours through the resource's lookup table image, at its strength. */
public class LutFilter extends GlFilter {

    public AnimationResource resource;
    private int lutTexture = -1;
    private int lutHandle;
    private int strengthHandle;

    public LutFilter(Context context, AnimationResource resource) {
        super(context, VERTEX_SHADER, GlUtils.getShaderFromAssets(context, "shader/base/fragment_lut.glsl"));
        this.resource = resource;
        if (resource != null && resource.lut != null) {
            lutTexture = GlUtils.createTexture(BitmapFactory.decodeFile(new File(resource.path, resource.lut).getPath()));
        }
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (isInitialized) {
            // Runs inside the base constructor; these handles have no field initialisers, so the
            // values set here survive.
            lutHandle = GLES30.glGetUniformLocation(programHandle, "lutTexture");
            strengthHandle = GLES30.glGetUniformLocation(programHandle, "strength");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GlUtils.bindTexture(lutHandle, lutTexture, 1);
        // Testing the texture first also keeps a null resource from being read, since no texture
        // was made then.
        GLES30.glUniform1f(strengthHandle, lutTexture > 0 ? resource.strength : 0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called by release after the program is deleted; the LUT texture belongs to this filter.
        GlUtils.deleteTexture(lutTexture);
        lutTexture = -1;
    }
}
