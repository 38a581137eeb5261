/*
 * Draws the decoded video frame, which arrives in an external OES texture, as the first stage of
 * the render graph. getSurfaceTexture lazily creates that texture and the SurfaceTexture around
 * it, and the decoder writes into them. Once a frame is latched, updateTime runs onDrawFrame, and
 * its onPreDraw binds the texture and uploads the SurfaceTexture's transform. setRect turns a crop
 * rectangle into the texture coordinate buffer, halving it for the two-picture mask types.
 * onDestroy releases the SurfaceTexture and deletes its texture.
 */
package com.cyranor.filterlibrary.edit.transcode;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/**
 * The source of an export's render graph: draws the decoder's picture from its external texture
 * and hands it on. For a two-picture frame (mask_photo, mask_bg) it draws the picture half only:
 * the left half when vertical, else the top half.
 */
public class OffscreenRender extends BaseFilterRender {

    private final MaskType maskType;
    private final boolean vertical;
    private SurfaceTexture surfaceTexture;
    private int oesTexture;
    private final float[] transformMatrix = new float[16];
    private int matrixLocation;
    private RectF rect = new RectF(0, 0, 1, 1);
    private int rotation;

    public OffscreenRender(MaskType maskType, boolean vertical) {
        this.maskType = maskType;
        this.vertical = vertical;
        // Texture coordinates are multiplied by u_Matrix, the transform the SurfaceTexture reports
        // for the latched frame, so crop coordinates are mapped through it; positions pass through
        // unchanged.
        setVertexShader("uniform mat4 u_Matrix;\n"
                + "attribute vec4 position;\n"
                + "attribute vec2 inputTextureCoordinate;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "   textureCoordinate = (u_Matrix * vec4(inputTextureCoordinate, 0, 1)).xy;\n"
                + "   gl_Position = position;\n"
                + "}\n");
        // Reading an external texture needs the GL_OES_EGL_image_external extension and a
        // samplerExternalOES; a plain sampler2D cannot sample the decoder's texture.
        setFragmentShader("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}\n");
        // Builds textureBuffer at construction, so a draw before any other setRect call samples
        // the whole frame.
        setRect(rect);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /** The part of the decoded frame to draw, in 0..1 texture coordinates. */
    public void setRect(RectF crop) {
        // The stored rect is a copy of the argument and stays unhalved; getRect returns it, not
        // the half that is drawn.
        rect = new RectF(crop);
        RectF part = new RectF(rect);
        // For rect 0,0,1,1 with vertical true, right becomes 0 + 1/2 = 0.5, giving x 0..0.5; with
        // vertical false, top becomes 0 + 1/2 = 0.5, giving y 0.5..1. Other mask types use the
        // rect as given.
        if (maskType == MaskType.mask_photo || maskType == MaskType.mask_bg) {
            if (vertical) {
                part.right = part.left + part.width() / 2;
            } else {
                part.top = part.top + part.height() / 2;
            }
        }
        // Four corners as x,y pairs in the order left-top, right-top, left-bottom, right-bottom,
        // read as inputTextureCoordinate beside the position vertices.
        textureBuffer = GlUtils.createFloatBuffer(new float[]{
                part.left, part.top, part.right, part.top, part.left, part.bottom, part.right, part.bottom});
    }

    public RectF getRect() {
        return rect;
    }

    public int getRotation() {
        return rotation;
    }

    /** The source's rotation in degrees, as its file states it. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Draws the frame just latched (at timeUs of durationUs) through the graph. */
    public void updateTime(long timeUs, long durationUs) {
        // Does not latch a frame itself; it draws whatever the texture holds, so updateTexImage
        // must have run first.
        onDrawFrame();
    }

    /** Made at first use, on the thread that holds the export's GL context. */
    public SurfaceTexture getSurfaceTexture() {
        // Created once and needs a current GL context for glGenTextures; VideoTranscoder.setup
        // makes the encoder surface current before OutputSurface.getSurface reaches here. External
        // textures allow only clamp-to-edge wrapping, which is what is set.
        if (surfaceTexture == null) {
            int[] texture = new int[1];
            GLES30.glGenTextures(1, texture, 0);
            GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            oesTexture = texture[0];
            surfaceTexture = new SurfaceTexture(oesTexture);
        }
        return surfaceTexture;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Runs after the base class has built the program, so programHandle is valid for the
        // lookup.
        matrixLocation = GLES30.glGetUniformLocation(programHandle, "u_Matrix");
    }

    @Override
    protected void onPreDraw() {
        prepareDraw();
        // Binds the decoder's texture to unit 0 and points the sampler uniform at that unit.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES30.glUniform1i(inputTextureHandle, 0);
        if (surfaceTexture != null) {
            // The transform can change with each latched frame, so it is read on every draw rather
            // than once.
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
        GLES30.glUniformMatrix4fv(matrixLocation, 1, false, transformMatrix, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The texture is deleted only when a SurfaceTexture was made; clearing the field makes a
        // second onDestroy do nothing.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            GLES30.glDeleteTextures(1, new int[]{oesTexture}, 0);
        }
    }
}
