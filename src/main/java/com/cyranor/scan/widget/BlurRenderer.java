/*
 * Draws one OES external texture, the kind a SurfaceTexture fills, as a textured quad using GLES
 * 3.0 calls. initialize must run first on a thread with a current GL context. It fixes the
 * viewport size, builds the vertex and texture-coordinate buffers, and compiles and links the
 * shader program. Each renderFrame then clears to opaque black, samples inputTexture through
 * texMatrix and draws the quad as a four-vertex triangle strip into the currently bound
 * framebuffer.
 */
package com.cyranor.scan.widget;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the preview video's external texture into the view, over the given vertex quad (the whole
 * view when none is given), optionally flipped vertically.
 */
public class BlurRenderer {

    /**
     * Texture coordinates are multiplied by uTexMatrix, so a per-frame transform such as a
     * SurfaceTexture's can be applied.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    /**
     * samplerExternalOES requires the GL_OES_EGL_image_external extension directive, which has to
     * stay at the top of the source.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";
    /**
     * Two floats per vertex, in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right in clip space, covering the whole viewport.
     */
    private static final float[] FULL_QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private int program;
    private int width;
    private int height;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;

    /**
     * A vertex array, when given, must hold four x,y pairs in the same strip order as FULL_QUAD,
     * because each draw reads exactly four vertices.
     */
    public void initialize(Context context, float[] vertex, int width, int height, boolean flip) {
        this.width = width;
        this.height = height;
        vertexBuffer = toBuffer(vertex != null ? vertex : FULL_QUAD);
        // The flipped set swaps v=0 and v=1 at each vertex, mirroring the image vertically. The
        // normal set maps the quad's bottom-left to texture (0,0).
        texBuffer = toBuffer(flip ? new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}
                : new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, compile(GLES30.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES30.glAttachShader(program, compile(GLES30.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES30.glLinkProgram(program);
    }

    public void renderFrame(int inputTexture, int outputTexture, float[] texMatrix) {
        // The viewport uses the size given to initialize, not the surface's current size, so a
        // size change needs initialize to run again.
        GLES30.glViewport(0, 0, width, height);
        GLES30.glClearColor(0f, 0f, 0f, 1f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUseProgram(program);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture);
        // texMatrix must hold 16 floats in column-major order, because glUniformMatrix4fv reads it
        // with transpose set to false.
        GLES30.glUniformMatrix4fv(GLES30.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES30.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES30.glGetAttribLocation(program, "aTexCoord");
        GLES30.glEnableVertexAttribArray(position);
        // Stride 0 means tightly packed x,y pairs; both buffers are direct and in native order, as
        // client-side attribute pointers require.
        GLES30.glVertexAttribPointer(position, 2, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(texCoord);
        GLES30.glVertexAttribPointer(texCoord, 2, GLES30.GL_FLOAT, false, 0, texBuffer);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(position);
        GLES30.glDisableVertexAttribArray(texCoord);
    }

    private static int compile(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] data) {
        // Four bytes per float, in direct native-order memory that GL can read. The position is
        // reset to 0 so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
