package com.cyranor.filterlibrary.glfilter.base;

import android.content.Context;
import android.opengl.GLES30;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base of the GL filter chain: one shader program drawing an input texture as a four-vertex
 * triangle strip, either to the current target ({@link #drawFrame}) or into its own frame buffer
 * ({@link #drawFrameBuffer}, which returns the frame buffer's texture for the next filter).
 * Every GL call runs on the thread that owns the context.
 */
public class GlFilter {

    public static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    textureCoordinate = aTextureCoord.xy;\n"
            + "}\n";

    public static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}\n";

    protected static final int VERTEX_COUNT = 4;

    protected Context context;
    protected String vertexShader;
    protected String fragmentShader;

    /** The linked program; program is the same id under the name some filters use. */
    protected int programHandle = -1;
    protected int program = -1;
    protected int positionHandle = -1;
    protected int textureCoordinateHandle = -1;
    protected int inputTextureHandle = -1;
    protected int coordsPerVertex = 3;

    protected boolean isInitialized;
    protected boolean useFrameBuffer;
    /** Whether the filter draws; isEnabled mirrors it for filters that read that name. */
    protected boolean filterEnabled = true;
    protected boolean isEnabled = true;

    protected int[] frameBuffers;
    protected int[] frameBufferTextures;
    protected int frameWidth = -1;
    protected int frameHeight = -1;
    protected int textureWidth;
    protected int textureHeight;
    protected int displayWidth;
    protected int displayHeight;

    /** Effect timing, in seconds: time since startTime of the last frame. */
    protected float elapsedTime;
    protected float currentTime;
    protected float startTime;
    protected float endTime;
    protected float startValue;
    protected float endValue;
    protected float frequency;
    protected float driftX;
    protected float driftY;
    protected float offsetX;
    protected float offsetY;
    protected boolean flipped;

    public String effectName;
    public String path;
    public String layerName;
    public EffectValue effectValue;
    public float startX;
    public float startY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float rotation;
    public boolean visible = true;

    private final long createdAt = SystemClock.uptimeMillis();
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    public GlFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** Compiles the program at once, so it is built on the GL thread. */
    public GlFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        initProgram();
        onInit();
    }

    /** Links the program and looks up its handles; without shader text the filter stays off. */
    public void initProgram() {
        if (!TextUtils.isEmpty(vertexShader) && !TextUtils.isEmpty(fragmentShader)) {
            programHandle = GlUtils.createProgram(vertexShader, fragmentShader);
            program = programHandle;
            initProgramHandle();
        } else {
            positionHandle = -1;
            textureCoordinateHandle = -1;
            inputTextureHandle = -1;
            isInitialized = false;
        }
    }

    public void initProgramHandle() {
        if (programHandle <= 0) {
            isInitialized = false;
            return;
        }
        positionHandle = GLES30.glGetAttribLocation(programHandle, "aPosition");
        textureCoordinateHandle = GLES30.glGetAttribLocation(programHandle, "aTextureCoord");
        inputTextureHandle = GLES30.glGetUniformLocation(programHandle, "inputTexture");
        isInitialized = true;
    }

    public void onInit() {
    }

    // ---------------------------------------------------------------- sizes

    public void onInputSizeChanged(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    public void onSizeChanged(int width, int height) {
        onInputSizeChanged(width, height);
    }

    public void setInputSize(int width, int height) {
        onInputSizeChanged(width, height);
    }

    public void onDisplaySizeChanged(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setDisplaySize(int width, int height) {
        onDisplaySizeChanged(width, height);
    }

    public void onViewportChanged(int width, int height) {
        onDisplaySizeChanged(width, height);
    }

    public void setOutputSize(int width, int height) {
        initFrameBuffer(width, height);
    }

    public void setCropSize(int width, int height) {
        onInputSizeChanged(width, height);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public int getImageWidth() {
        return textureWidth;
    }

    public int getImageHeight() {
        return textureHeight;
    }

    /** (Re)creates the frame buffer when the size changes. */
    public void initFrameBuffer(int width, int height) {
        if (!isInitialized) {
            return;
        }
        if (frameBuffers != null && (frameWidth != width || frameHeight != height)) {
            destroyFrameBuffer();
        }
        if (frameBuffers == null) {
            frameWidth = width;
            frameHeight = height;
            frameBuffers = new int[1];
            frameBufferTextures = new int[1];
            GlUtils.createFrameBuffer(frameBuffers, frameBufferTextures, width, height);
        }
    }

    public void destroyFrameBuffer() {
        if (frameBufferTextures != null) {
            GLES30.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES30.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
        frameWidth = -1;
        frameHeight = -1;
    }

    // ---------------------------------------------------------------- time

    /** frameTime in seconds; elapsedTime becomes the time since the effect's start. */
    public void updateFrameTime(float frameTime, float speed) {
        currentTime = frameTime;
        elapsedTime = frameTime - startTime;
    }

    /** The chain's clock: current and total time of the animation, in seconds. */
    public void updateTime(float current, float total) {
        updateFrameTime(current, 1.0f);
    }

    /** Range (ms) over which the filter is active; a range that ends at or before its start means always. */
    public void setTimeRange(long start, long end) {
        startTime = start / 1000f;
        endTime = end / 1000f;
    }

    /** Milliseconds since the filter was made, the clock of timed effects. */
    public long getTime() {
        return SystemClock.uptimeMillis() - createdAt;
    }

    public boolean isActive() {
        return endTime <= startTime || (currentTime >= startTime && currentTime <= endTime);
    }

    public boolean isDisabled() {
        return !filterEnabled;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
        isEnabled = enabled;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public void setEffectValue(EffectValue effectValue) {
        this.effectValue = effectValue;
    }

    // ---------------------------------------------------------------- drawing

    /** Draws to the current target at the display size; false when nothing was drawn. */
    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (displayWidth > 0 && displayHeight > 0) {
            GLES30.glViewport(0, 0, displayWidth, displayHeight);
        }
        return onDraw(textureId, vertexBuffer, textureBuffer);
    }

    public boolean onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized || textureId == -1 || !filterEnabled) {
            return false;
        }
        GLES30.glUseProgram(programHandle);
        runPendingOnDrawTasks();
        onDrawTexture(textureId, vertexBuffer, textureBuffer);
        return true;
    }

    /** Draws into the filter's frame buffer and returns its texture; the input passes through when it cannot. */
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (textureId == -1 || frameBuffers == null || !isInitialized || !filterEnabled) {
            return textureId;
        }
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glUseProgram(programHandle);
        runPendingOnDrawTasks();
        onDrawTexture(textureId, vertexBuffer, textureBuffer);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return frameBufferTextures[0];
    }

    /** Hook for filters that advance a movie texture before drawing; the base passes the input on. */
    public int updateMovieFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return textureId;
    }

    public int processFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return drawFrameBuffer(textureId, vertexBuffer, textureBuffer);
    }

    public void afterProcessFrame() {
    }

    /** Draws textureId into the bound frame buffer, clearing it first when clean. */
    public void SetFrameBuffer(boolean clean, int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (clean) {
            GLES30.glClearColor(0f, 0f, 0f, 0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        }
        onDrawTexture(textureId, vertexBuffer, textureBuffer);
    }

    protected void drawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        onDrawTexture(textureId, vertexBuffer, textureBuffer);
    }

    protected void drawOverlay(boolean clean, int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        SetFrameBuffer(clean, textureId, vertexBuffer, textureBuffer);
    }

    protected void onDrawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        coordsPerVertex = Math.max(2, vertexBuffer.limit() / VERTEX_COUNT);
        vertexBuffer.position(0);
        GLES30.glVertexAttribPointer(positionHandle, coordsPerVertex, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(textureCoordinateHandle, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(textureCoordinateHandle);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(getTextureType(), textureId);
        GLES30.glUniform1i(inputTextureHandle, 0);
        onDrawFrameBegin();
        onPreDraw();
        applyDrawState();
        onDrawArraysPre();
        onDrawFrame();
        onPostDraw();
        disableDrawState();
        restoreDrawState();
        GLES30.glBindTexture(getTextureType(), 0);
        onDrawFinished();
    }

    protected void onDrawFrame() {
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
    }

    /** Sets the filter's uniforms for this frame. */
    public void onDrawFrameBegin() {
    }

    public void onPreDraw() {
    }

    public void applyDrawState() {
    }

    public void onDrawArraysPre() {
    }

    public void onPostDraw() {
    }

    public void disableDrawState() {
        GLES30.glDisableVertexAttribArray(positionHandle);
        GLES30.glDisableVertexAttribArray(textureCoordinateHandle);
    }

    public void restoreDrawState() {
    }

    public void onDrawFinished() {
    }

    public void onDraw() {
    }

    public int getTextureType() {
        return GLES30.GL_TEXTURE_2D;
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                if (runOnDraw.isEmpty()) {
                    return;
                }
                task = runOnDraw.removeFirst();
            }
            task.run();
        }
    }

    // ---------------------------------------------------------------- release

    public void release() {
        if (isInitialized) {
            GLES30.glDeleteProgram(programHandle);
            programHandle = -1;
            program = -1;
        }
        destroyFrameBuffer();
        isInitialized = false;
        onDestroy();
    }

    public void onDestroy() {
    }
}
