/*
 * Decodes frames of a video file through MovieDecoder and reads each one back as a Bitmap,
 * optionally rotated by 90, 180 or 270 degrees and cropped to a normalized rectangle. open must
 * run first, on a thread with a current GL context. It allocates a width×height framebuffer with
 * its texture, one pixel-pack buffer of width*height*4 bytes, the external-texture shader program
 * and four texture-coordinate sets, one per rotation. renderFrame then asks the decoder for a
 * frame and draws its texture as a full-viewport quad into the framebuffer, using the coordinate
 * set picked by rotationIndex. It copies the pixels into a pooled bitmap from VideoFrameCache,
 * either through the pixel-pack buffer or through a direct ByteBuffer, depending on usePbo;
 * release deletes the GL objects and the decoder, after which renderFrame returns null.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.util.Log;

import com.cyranor.filterlibrary.glfilter.mv.playback.MovieDecoder;
import com.cyranor.filterlibrary.glfilter.utils.DefaultCoords;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.media.MoviePlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LottieFrameRenderer implements FrameRenderer {
    protected int coordsPerVertex = 2;
    protected int vertexCount = DefaultCoords.TEXTURE_COORDS.length / coordsPerVertex;
    protected int program;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    protected String vertexShaderSource;
    protected String fragmentShaderSource;

    protected int[] frameBuffers;
    protected int[] textures;

    /**
     * Static, so it selects the readback path for every instance at once: true maps the pixel-pack
     * buffer, false uses readPixelsToBuffer.
     */
    public static boolean usePbo = true;

    private FloatBuffer vertexBuffer;
    protected FloatBuffer[] texCoordBuffers;
    private float[] vertexCoords = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    protected int width;
    protected int height;
    String filePath;
    MovieDecoder mvDecoder = new MovieDecoder();
    /**
     * One pixel-pack buffer name, generated in createBuffers and sized there to width*height*4
     * bytes, the RGBA size that readPixelsFromPbo maps.
     */
    private int[] pboIds = new int[1];
    int rotation;
    /**
     * Index into texCoordBuffers: 0, 1, 2 or 3 for 0, 90, 180 or 270 degrees. Any other rotation
     * leaves it unchanged, which for a new instance is 0.
     */
    protected int rotationIndex;

    /**
     * Must be called with a GL context current, since createBuffers and setupProgram issue GLES
     * calls; the decoder gets its data source only after the GL objects exist.
     */
    @Override
    public void open(String filePath, int width, int height, int rotation) {
        String ThreadName = Thread.currentThread().getName();
        System.out.print(ThreadName);
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        createBuffers();
        setupProgram();
        mvDecoder.setDataSource(filePath);
    }

    private void setupProgram() {
        // Maps the degrees given to open onto an index into texCoordBuffers, for example 270 gives
        // 3.
        switch (rotation) {
            case 90:
                rotationIndex = 1;
                break;
            case 180:
                rotationIndex = 2;
                break;
            case 270:
                rotationIndex = 3;
                break;
        }

        vertexShaderSource = "attribute vec4 aPosition;                                  \n" +
                "attribute vec4 aTextureCoord;                              \n" +
                "varying vec2 textureCoordinate;                            \n" +
                "void main() {                                              \n" +
                "    gl_Position = aPosition;                   \n" +
                "    textureCoordinate = aTextureCoord.xy;                  \n" +
                "}                                                          \n";

        // drawTexture binds the decoder's texture id as GL_TEXTURE_EXTERNAL_OES, so the sampler
        // must be samplerExternalOES and the extension directive is required.
        fragmentShaderSource = "#extension GL_OES_EGL_image_external : require                                   \n" +
                "precision mediump float;                                   \n" +
                "varying vec2 textureCoordinate;                            \n" +
                "uniform samplerExternalOES inputTexture;                                \n" +
                "void main() {                                              \n" +
                "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n" +
                "}                                  \n";
        program = GlUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES30.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES30.glGetAttribLocation(program, "aTextureCoord");
        textureLocation = GLES30.glGetUniformLocation(program, "inputTexture");

        vertexBuffer = GlUtils.createFloatBuffer(vertexCoords);
        vertexBuffer.position(0);

        // Each set lists texture coordinates in the same vertex order as vertexCoords
        // (bottom-left, bottom-right, top-left, top-right), so a rotation only changes which
        // texture corner each screen corner samples.
        texCoordBuffers = new FloatBuffer[4];

        float texCoords0[] = new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };

        // Direct buffers in native order, 4 bytes per float, so glVertexAttribPointer can read
        // them; position(0) after put so reading starts at the first coordinate.
        texCoordBuffers[0] = ByteBuffer.allocateDirect(texCoords0.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffers[0].put(texCoords0).position(0);

        // For 90 degrees the screen's bottom-left samples texture corner (1, 0) and its top-left
        // samples (0, 0), turning the picture a quarter turn.
        float texCoords90[] = new float[]{
                1.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                0.0f, 1.0f,
        };

        texCoordBuffers[1] = ByteBuffer.allocateDirect(texCoords90.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffers[1].put(texCoords90).position(0);


        float texCoords180[] = new float[]{
                1.0f, 1.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 0.0f,
        };

        texCoordBuffers[2] = ByteBuffer.allocateDirect(texCoords180.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffers[2].put(texCoords180).position(0);


        float texCoords270[] = new float[]{
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
        };

        texCoordBuffers[3] = ByteBuffer.allocateDirect(texCoords270.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffers[3].put(texCoords270).position(0);

    }


    /**
     * Crop in normalized 0..1 frame units, the full frame by default; copied from the rect passed
     * to renderFrame.
     */
    RectF cropRect = new RectF(0, 0, 1, 1);
    /**
     * True until the first renderFrame; from then on the crop from that first rect stays in effect
     * while this flag remains false.
     */
    boolean needsTexCoordUpdate = true;


    // Rewrites the texture coordinates of the current rotation so that only the crop rect is sampled
    private void updateTexCoords() {

        Log.d("LottieVideDecodeToBitmap", "rotation=" + rotationIndex);

        // Rotation 0 flips the crop's y values (1 - top, 1 - bottom) into texture space. For
        // example crop (0.25, 0.1, 0.75, 0.9) gives (0.25, 0.1), (0.75, 0.1), (0.25, 0.9), (0.75,
        // 0.9).
        if (rotationIndex == 0) {
            // clear resets position and limit so the eight new floats overwrite the old set in
            // place.
            texCoordBuffers[0].clear();
            texCoordBuffers[0].position(0);
            float left = cropRect.left;
            float top = 1 - cropRect.top;
            float right = cropRect.right;
            float bottom = 1 - cropRect.bottom;
            float texCoords[] = new float[]{
                    left, bottom,
                    right, bottom,
                    left, top,
                    right, top,
            };
            texCoordBuffers[0].put(texCoords).position(0);
        }

        // For 90 degrees the axes swap: s comes from the crop's y (1 - bottom equals
        // cropRect.bottom, 1 - top equals cropRect.top) and t from its x. Crop (0.25, 0.1, 0.75,
        // 0.9) gives (0.9, 0.25), (0.9, 0.75), (0.1, 0.25), (0.1, 0.75); crop (0, 0, 1, 1)
        // reproduces texCoords90.
        if (rotationIndex == 1) {
            texCoordBuffers[1].clear();
            texCoordBuffers[1].position(0);
            float left = cropRect.left;
            float bottom = 1 - cropRect.bottom;
            float right = cropRect.right;
            float cropHeight = 1 - cropRect.top - bottom;
            float top = bottom + cropHeight;
            float cropWidth = right - left;
            float texRight = left + cropWidth;
            float texCoords[] = new float[]{
                    1 - bottom, left,
                    1 - bottom, texRight,
                    1 - top, left,
                    1 - top, texRight,
            };
            texCoordBuffers[1].put(texCoords).position(0);
        }

        // For 180 degrees both axes are mirrored by listing right before left and top before
        // bottom; the full crop reproduces texCoords180.
        if (rotationIndex == 2) {
            texCoordBuffers[2].clear();
            texCoordBuffers[2].position(0);
            float left = cropRect.left;
            float top = 1 - cropRect.top;
            float right = cropRect.right;
            float bottom = 1 - cropRect.bottom;

            float texCoords[] = new float[]{
                    right, top,
                    left, top,
                    right, bottom,
                    left, bottom,
            };
            texCoordBuffers[2].put(texCoords).position(0);
        }

        // For 270 degrees bottom and top are the crop's own y values, not flipped, and t is 1 - x.
        // Crop (0.25, 0.1, 0.75, 0.9) gives (0.1, 0.75), (0.1, 0.25), (0.9, 0.75), (0.9, 0.25);
        // crop (0, 0, 1, 1) reproduces texCoords270.
        if (rotationIndex == 3) {
            texCoordBuffers[3].clear();
            texCoordBuffers[3].position(0);
            float left = cropRect.left;
            float bottom = cropRect.bottom;
            float right = cropRect.right;
            float cropHeight = cropRect.top - bottom;
            float top = bottom + cropHeight;
            float cropWidth = right - left;
            float texRight = left + cropWidth;

            float texCoords[] = new float[]{
                    1 - bottom, 1 - left,
                    1 - bottom, 1 - texRight,
                    1 - top, 1 - left,
                    1 - top, 1 - texRight,
            };
            texCoordBuffers[3].put(texCoords).position(0);
        }

    }


    /**
     * Allocates the offscreen target and the pixel-pack buffer; a null data pointer only reserves
     * width*height*4 bytes, four RGBA bytes per pixel. The pack binding is cleared afterwards so
     * ordinary glReadPixels calls still write to client memory.
     */
    private void createBuffers() {
        frameBuffers = new int[1];
        textures = new int[1];
        GlUtils.createFrameBuffer(frameBuffers, textures, width, height);
        GLES30.glGenBuffers(1, pboIds, 0);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[0]);
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, width * height * 4, null, GLES30.GL_STATIC_READ);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

    }

    /**
     * Returns null after release (frameBuffers is null) or when the decoder reports texture id -1;
     * otherwise a pooled bitmap holding this frame. index is multiplied by 1000 before reaching
     * the decoder, so index 3 is passed as 3000.
     */
    @Override
    public Bitmap renderFrame(int frameTime, final int index, final RectF rect) {
        if (frameBuffers == null) {
            return null;
        }
        Bitmap bitmap = null;
        // Only the first call's rect is applied; later rects are ignored while needsTexCoordUpdate
        // stays false.
        if (needsTexCoordUpdate) {
            cropRect.set(rect.left, rect.top, rect.right, rect.bottom);
            updateTexCoords();
            needsTexCoordUpdate = false;
        }
        if (mvDecoder != null) {
            mvDecoder.renderFrame(frameTime, index * 1000);
            int font = mvDecoder.getTextureId();
            if (font != -1) {
                // The viewport must match the framebuffer's width×height, or the quad would cover
                // only part of it.
                GLES30.glViewport(0, 0, width, height);
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
                GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
                GLES30.glUseProgram(program);
                texCoordBuffers[rotationIndex].position(0);
                drawTexture(font, vertexBuffer, texCoordBuffers[rotationIndex]);

                // glFinish makes sure the draw is complete before the pixels are read back.
                GLES30.glFinish();
                if (!usePbo) {
                    // This read happens while the framebuffer is still bound, because glReadPixels
                    // reads from the bound framebuffer.
                    ByteBuffer byteBuffer = readPixelsToBuffer();
                    bitmap = VideoFrameCache.getInstance().getPooledBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(byteBuffer.position(0));
                }
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
                if (usePbo) {
                    // readPixelsFromPbo binds the framebuffer itself, so it can run after the
                    // unbind above.
                    bitmap = readPixelsFromPbo();
                }
                return bitmap;
            }
        }
        return null;
    }


    /**
     * Reads the framebuffer into the pixel-pack buffer, maps those width*height*4 bytes for
     * reading, copies them into a pooled bitmap, then unmaps and unbinds buffer and framebuffer.
     * The buffer has to be unmapped before GL may write into it again.
     */
    private Bitmap readPixelsFromPbo() {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[0]);
        // With a buffer bound to GL_PIXEL_PACK_BUFFER, a framebuffer read lands in that buffer
        // instead of client memory, so no destination is passed here.
        MoviePlayer.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE);
        ByteBuffer mapBuffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, width * height * 4, GLES30.GL_MAP_READ_BIT);
        // copyPixelsFromBuffer reads from the buffer's current position, hence position(0).
        mapBuffer.position(0);
        Bitmap bitmap = VideoFrameCache.getInstance().getPooledBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(mapBuffer);
        mapBuffer.rewind();
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        return bitmap;
    }

    /**
     * Allocates a new direct buffer on every call and reads the currently bound framebuffer into
     * it as RGBA bytes; for 1280×720 that is 3,686,400 bytes. The caller must bind the source
     * framebuffer first. The buffer is rewound so a copy starts at the first pixel.
     */
    public ByteBuffer readPixelsToBuffer() {
        int width = this.width;
        int height = this.height;
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixelBuffer);
        GlUtils.checkGlError("glReadPixels");
        pixelBuffer.rewind();
        return pixelBuffer;
    }

    /**
     * Binds the quad and texture coordinates to the shader attributes and binds texture on unit 0
     * as an external OES texture. It then draws, disables the attributes and unbinds texture and
     * program. Because it ends with glUseProgram(0), the caller must call glUseProgram before each
     * draw, as renderFrame does.
     */
    protected void drawTexture(int texture, FloatBuffer vertex, FloatBuffer texCoor) {
        vertex.position(0);
        GLES30.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES30.GL_FLOAT, false, 0, vertex);
        GLES30.glEnableVertexAttribArray(positionLocation);
        texCoor.position(0);
        GLES30.glVertexAttribPointer(texCoordLocation, 2, GLES30.GL_FLOAT, false, 0, texCoor);
        GLES30.glEnableVertexAttribArray(texCoordLocation);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES30.glUniform1i(textureLocation, 0);
        drawArrays();
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(texCoordLocation);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES30.glUseProgram(0);
    }

    /**
     * Draws vertexCount vertices as a triangle strip, vertexCount being fixed at construction as
     * DefaultCoords.TEXTURE_COORDS.length divided by coordsPerVertex; subclasses can override this
     * to draw differently.
     */
    protected void drawArrays() {
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    /**
     * Deletes the texture, framebuffer, pixel-pack buffer and program and releases the decoder.
     * Nulling frameBuffers makes a later renderFrame return null at once; like open, this needs
     * the GL context current.
     */
    @Override
    public void release() {
        if (textures != null) {
            GLES30.glDeleteTextures(1, textures, 0);
            textures = null;
        }
        if (frameBuffers != null) {
            GLES30.glDeleteFramebuffers(1, frameBuffers, 0);
            frameBuffers = null;
        }
        if (pboIds != null) {
            GLES30.glDeleteBuffers(1, pboIds, 0);
        }
        if (mvDecoder != null) {
            mvDecoder.release();
            mvDecoder = null;
        }

        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }


        if (texCoordBuffers != null) {
            for (FloatBuffer texCoordBuffer : texCoordBuffers) {
                texCoordBuffer.clear();
            }
            texCoordBuffers = null;
        }

        if (program != -1) {
            GLES30.glDeleteProgram(program);
        }

    }
}
