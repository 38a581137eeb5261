/*
 * Wraps OpenGL ES 3.0 calls used by the filters: direct float buffers for vertex data, shader
 * compile and link, render-to-texture frame buffers, 2D texture upload and deletion, and binding
 * textures to sampler uniforms. Textures share one setup (linear filtering, edge clamping), and -1
 * is the "no texture" value that createTexture returns and deleteTexture skips. Shader sources and
 * resource files are read as UTF-8 text through one stream reader. The asset reader logs failures
 * and the file reader returns null silently. All GL methods must run on a thread with a current GL
 * context.
 */
package com.cyranor.filterlibrary.glfilter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** OpenGL ES helpers (buffers, programs, textures, frame buffers) and shader text loading. */
public class GlUtils {
    private static final String TAG = "GlUtils";

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Each float takes 4 bytes; GL needs a direct buffer in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 after put lets GL read from the first coordinate.
        buffer.put(coords).position(0);
        return buffer;
    }

    /** Compiles and links both shaders; 0 when either fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            // Deleting shader 0 is ignored by GL, so both are deleted to free whichever one did
            // compile.
            GLES30.glDeleteShader(vertex);
            GLES30.glDeleteShader(fragment);
            return 0;
        }
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertex);
        GLES30.glAttachShader(program, fragment);
        GLES30.glLinkProgram(program);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        // Once attached, shaders may be deleted; GL frees them along with the program.
        GLES30.glDeleteShader(vertex);
        GLES30.glDeleteShader(fragment);
        if (status[0] != GLES30.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES30.glGetProgramInfoLog(program));
            // A program that fails to link is deleted and reported as 0, the same result as a
            // compile failure.
            GLES30.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE; the log is read before the shader is deleted.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Fills frameBuffers[i] with a frame buffer drawing into the new RGBA texture textures[i]. */
    public static void createFrameBuffer(int[] frameBuffers, int[] textures, int width, int height) {
        // The arrays are paired by index, and the loop follows textures.length, so frameBuffers
        // must be at least that long.
        GLES30.glGenFramebuffers(frameBuffers.length, frameBuffers, 0);
        GLES30.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i++) {
            bindTexture2D(textures[i]);
            // Null data allocates width x height RGBA storage without filling it.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[i]);
            // Each texture becomes colour attachment 0 of its frame buffer, so drawing into that
            // buffer writes the texture.
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, textures[i], 0);
        }
        // Unbinding stops later GL calls from changing the last texture or drawing into the last
        // frame buffer.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    private static void bindTexture2D(int texture) {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        // Clamping with linear filtering and no mipmaps allows texture sizes that are not powers
        // of two.
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
    }

    /** Uploads the bitmap into a new 2D texture; -1 for a missing or recycled bitmap. */
    public static int createTexture(Bitmap bitmap) {
        // Returning -1 instead of generating a texture gives callers a value that deleteTexture
        // ignores.
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int[] texture = new int[1];
        GLES30.glGenTextures(1, texture, 0);
        bindTexture2D(texture[0]);
        // GLUtils.texImage2D takes the format and size from the bitmap itself.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return texture[0];
    }

    public static int loadTexture(Bitmap bitmap) {
        return createTexture(bitmap);
    }

    public static void deleteTexture(int texture) {
        // Only positive ids are deleted, so 0 and the -1 sentinel are skipped.
        if (texture > 0) {
            GLES30.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public static void checkGlError(String op) {
        // glGetError reports and clears one flag per call, so this logs at most one pending error.
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Binds a 2D texture to the sampler at location on texture unit unit. */
    public static void bindTexture(int location, int texture, int unit) {
        bind(GLES30.GL_TEXTURE_2D, location, texture, unit);
    }

    /** Binds an external (camera/video) texture to the sampler at location on unit. */
    public static void bindTextureOES(int location, int texture, int unit) {
        bind(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, location, texture, unit);
    }

    private static void bind(int target, int location, int texture, int unit) {
        // Order matters: pick the unit, bind the texture on it, then point the sampler at that
        // unit's index; for unit 1 this means GL_TEXTURE1 and the uniform set to 1.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + unit);
        GLES30.glBindTexture(target, texture);
        GLES30.glUniform1i(location, unit);
    }

    public static String getShaderFromAssets(Context context, String path) {
        return readAssetText(context, path);
    }

    /** Text of an asset file; null when it cannot be read. */
    public static String readAssetText(Context context, String path) {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = context.getAssets().open(path)) {
            return readStream(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read asset " + path, e);
            return null;
        }
    }

    /** Text of a file on disk; null when it cannot be read. */
    public static String readFileText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            // Unlike the asset reader, this does not log, so callers must handle null.
            return null;
        }
    }

    public static String readText(String path) {
        return readFileText(path);
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reading stops when read returns -1 at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The collected bytes are decoded as UTF-8 in one step, so multi-byte characters split
        // across reads stay whole.
        return out.toString("UTF-8");
    }
}
