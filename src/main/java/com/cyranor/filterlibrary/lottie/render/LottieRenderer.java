/*
 * Draws an effect video in step with a Lottie animation as a second input texture. The constructor
 * opens a MovieDecoder on the layer's animationPath and takes its SurfaceTexture and texture id.
 * drawFrame turns the drawable's current frame into a time and has the decoder render it before
 * the base filter draws. onPreDraw then binds the video to unit 1 and sets the matrix, split flag
 * and second texture coordinates. After release, drawFrame skips decoding.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import com.airbnb.lottie.LottieDrawable;
import com.cyranor.filterlibrary.export.layer.ShaderEffectConfig;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LottieRenderer extends GlFilter {

    int textureId = -1;

    private float[] mvpMatrix = new float[16];

    SurfaceTexture surfaceTexture;
    MovieDecoder lottieDecoder = new MovieDecoder();

    /**
     * Copied from the layer; onPreDraw sends 0 to the split uniform when true and 1 when false.
     */
    boolean loop = false;

    ShaderEffectConfig layer;
    LottieDrawable lottieDrawable;

    // shader
    int inputTexture2Handle = -1;
    int splitHandle = -1;
    private int mvpHandle;
    int textureCoordHandle = -1;

    protected FloatBuffer texCoordBuffer;

    /**
     * Only the first drawFrame may pass a frame time as the first renderFrame argument; later
     * calls pass -1.
     */
    boolean firstFrame = true;

    public LottieRenderer(LottieRenderView renderView, ShaderEffectConfig layer, String vertexShader, String fragmentShader) {
        super(renderView.context, vertexShader, fragmentShader);
        this.layer = layer;
        this.loop = layer.loop;
        this.lottieDrawable = renderView.lottieDrawable;

        // 创建视频解码器及输出表面
        lottieDecoder.setDataSource(renderView.getImageFolder() + layer.animationPath);
        surfaceTexture = lottieDecoder.getSurfaceTexture();
        textureId = lottieDecoder.getSourceTextureId();

        float[] texCoord = new float[] {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };

        // Eight floats at 4 bytes each make a 32-byte direct buffer in native order, which GL
        // reads from client memory.
        texCoordBuffer = ByteBuffer
                .allocateDirect(texCoord.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(texCoord).position(0);

        // Handles are looked up only when the shader program was built; a name the shader lacks
        // yields -1.
        if (program != -1) {
            mvpHandle = GLES30.glGetUniformLocation(program, "u_Matrix");
            inputTexture2Handle = GLES30.glGetUniformLocation(program, "inputTexture2");
            splitHandle = GLES30.glGetUniformLocation(program, "split");

            textureCoordHandle = GLES30.glGetAttribLocation(program, "aTextureCoord2");
        }
    }

    @Override
    public boolean drawFrame(int textureId, FloatBuffer vertexCoordBuffer, FloatBuffer textureCoordBuffer) {
        if (lottieDecoder != null) {
            // Example: a frame rate of 25 gives 40 ms per frame. With getFrame() at 10, that is
            // 400 ms, passed as 400000 in the second argument. A negative frame is clamped to 0.
            float oneFrameMillis = 1000.0f / lottieDrawable.getComposition().getFrameRate();
            final int frameTimeMillis = (int)(Math.max(lottieDrawable.getFrame(), 0) * oneFrameMillis);
            if (firstFrame) {
                lottieDecoder.renderFrame(frameTimeMillis > 0 ? frameTimeMillis : -1, frameTimeMillis * 1000);
                firstFrame = false;
            } else {
                lottieDecoder.renderFrame(-1, frameTimeMillis * 1000);
            }
        }
        return super.drawFrame(textureId, vertexCoordBuffer, textureCoordBuffer);
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        // The decoder renders into an external OES texture, bound here to unit 1 and named by
        // inputTexture2.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES30.glUniform1i(inputTexture2Handle, 1);

        if (surfaceTexture != null) {
            // The SurfaceTexture's transform for the latest decoded frame becomes u_Matrix;
            // without a surface the previous matrix, initially all zeros, is sent.
            surfaceTexture.getTransformMatrix(mvpMatrix);
        }
        // update matrix
        GLES30.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        // update split pos
        if (splitHandle != -1) {
            GLES30.glUniform1i(splitHandle, loop ? 0 : 1);
        }

        // update texture buffer
        if (texCoordBuffer != null && textureCoordHandle != -1) {
            // The attribute pointer reads from the buffer's current position, so it is reset
            // before each draw.
            texCoordBuffer.position(0);
            GLES30.glVertexAttribPointer(textureCoordHandle, 2, GLES30.GL_FLOAT,
                    false, 2 * 4, texCoordBuffer);
            GLES30.glEnableVertexAttribArray(textureCoordHandle);
        }
    }

    @Override
    public void onPostDraw() {
        super.onPostDraw();
    }

    @Override
    public void release() {
        super.release();
        // Nulling the decoder makes drawFrame stop decoding if the filter is drawn after release.
        surfaceTexture = null;
        if (lottieDecoder != null) {
            lottieDecoder.release();
            lottieDecoder = null;
        }
    }
}
