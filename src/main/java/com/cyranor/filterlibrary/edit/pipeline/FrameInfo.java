package com.cyranor.filterlibrary.edit.pipeline;

import android.opengl.GLES30;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A node of the render graph. A source hands it a frame texture ({@link #onInputSizeChanged});
 * it draws that texture with its program, into its own frame buffer when it has targets (and
 * then hands its output to each of them), or to the current surface when it is the last node.
 * A plain FrameInfo copies its input. All drawing runs on the thread that owns the GL context.
 */
public class FrameInfo {

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected String vertexShader = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "   textureCoordinate = inputTextureCoordinate;\n"
            + "   gl_Position = position;\n"
            + "}\n";
    protected String fragmentShader = "precision mediump float;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    /** The linked program; programId is the same id under its other name. */
    protected int programHandle;
    protected int programId;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int inputTextureHandle;
    protected int inputTexture;
    protected int outputTexture;
    /** Where the node draws this frame: its frame buffer, or 0 for the surface. */
    protected int outputFrameBuffer;
    protected boolean sizeChanged;

    protected FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(VERTICES);
    protected FloatBuffer textureBuffer = GlUtils.createFloatBuffer(TEX_COORDS);

    private final List<FrameInfo> targets = new ArrayList<>();
    private final LinkedList<Runnable> onDrawTasks = new LinkedList<>();
    private int width;
    private int height;
    private int textureWidth;
    private int textureHeight;
    private boolean initialized;
    private boolean surfacePrepareRequested;
    private int[] frameBuffer;
    private int[] frameTexture;

    public void setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
    }

    public void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    /** Size of the input frame; the output takes it too until set otherwise. */
    public void setTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
        if (this.width == 0 || this.height == 0) {
            setWidth(width);
            setHeight(height);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            sizeChanged = true;
        }
    }

    public void setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            sizeChanged = true;
        }
    }

    public synchronized void addTarget(FrameInfo target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public synchronized void removeTarget(FrameInfo target) {
        targets.remove(target);
    }

    public synchronized void clearTargets() {
        targets.clear();
    }

    /** Asks for {@link #onPrepareSurface} on the next draw, on the GL thread. */
    public void requestSurfacePrepare() {
        surfacePrepareRequested = true;
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (onDrawTasks) {
            onDrawTasks.add(runnable);
        }
    }

    /** A source hands this node a new frame: texture, drawn by source. */
    public void onInputSizeChanged(int texture, FrameInfo source) {
        inputTexture = texture;
        if (textureWidth != source.getWidth() || textureHeight != source.getHeight()) {
            setTextureSize(source.getWidth(), source.getHeight());
        }
        onDrawFrame();
    }

    /** Draws one frame and hands the result to the targets. */
    public void onDrawFrame() {
        if (!initialized) {
            initialized = true;
            programHandle = GlUtils.createProgram(vertexShader, fragmentShader);
            programId = programHandle;
            onInitHandles();
            onInitialized();
        }
        synchronized (onDrawTasks) {
            while (!onDrawTasks.isEmpty()) {
                onDrawTasks.removeFirst().run();
            }
        }
        if (surfacePrepareRequested) {
            surfacePrepareRequested = false;
            onPrepareSurface();
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        List<FrameInfo> out;
        synchronized (this) {
            out = new ArrayList<>(targets);
        }
        outputFrameBuffer = 0;
        if (!out.isEmpty()) {
            if (frameBuffer == null || sizeChanged) {
                deleteFrameBuffer();
                frameBuffer = new int[1];
                frameTexture = new int[1];
                GlUtils.createFrameBuffer(frameBuffer, frameTexture, width, height);
            }
            outputFrameBuffer = frameBuffer[0];
            outputTexture = frameTexture[0];
        }
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, outputFrameBuffer);
        GLES30.glViewport(0, 0, width, height);
        GLES30.glClearColor(0f, 0f, 0f, 1f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUseProgram(programHandle);
        onPreDraw();
        onBindTextures();
        onDraw();
        readPixels();
        sizeChanged = false;
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        for (FrameInfo target : out) {
            target.onInputSizeChanged(outputTexture, this);
        }
    }

    protected void onInitHandles() {
        positionHandle = GLES30.glGetAttribLocation(programHandle, "position");
        texCoordHandle = GLES30.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        inputTextureHandle = GLES30.glGetUniformLocation(programHandle, "inputImageTexture");
    }

    protected void onInitialized() {
    }

    /** A source's chance to make its surface (e.g. a SurfaceTexture) on the GL thread. */
    protected void onPrepareSurface() {
    }

    /** Sets the vertex attributes. */
    protected void prepareDraw() {
        vertexBuffer.position(0);
        GLES30.glVertexAttribPointer(positionHandle, 2, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(texCoordHandle, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(texCoordHandle);
    }

    protected void onPreDraw() {
        prepareDraw();
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputTexture);
        GLES30.glUniform1i(inputTextureHandle, 0);
    }

    protected void onBindTextures() {
    }

    protected void onDraw() {
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Hook run after drawing, with the output still bound. */
    protected void readPixels() {
    }

    /** Marks the output to be rebuilt at the next draw. */
    public void refresh() {
        sizeChanged = true;
    }

    private void deleteFrameBuffer() {
        if (frameBuffer != null) {
            GLES30.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES30.glDeleteTextures(1, frameTexture, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }

    /** Frees the GL objects; on the GL thread. */
    public void release() {
        deleteFrameBuffer();
        if (initialized) {
            GLES30.glDeleteProgram(programHandle);
            initialized = false;
        }
        onDestroy();
    }

    protected void onDestroy() {
    }
}
