/*
 * Renders the input texture into this filter's first framebuffer and, while that framebuffer is
 * still bound, reads the result back and saves it as a numbered PNG in the app's cache directory.
 * The RGBA bytes read back are copied into a bitmap and drawn flipped through a canvas matrix. The
 * bitmaps and the matrix are reused until the frame size changes, and onDestroy recycles the
 * bitmaps.
 */
package com.cyranor.filterlibrary.glfilter.mv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES30;
import android.os.Environment;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FrameCaptureFilter extends GlFilter {

    Bitmap outputBitmap = null;
    Canvas canvas = new Canvas();
    Bitmap inputBitmap = null;
    Matrix flipMatrix;
    int frameIndex;

    int saveCount = 0;

    public FrameCaptureFilter(Context context) {
        super(context);
    }

    @Override
    public int drawFrameBuffer(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // With no input texture, no framebuffers, or a filter that is not initialised or not
        // enabled, the input texture passes through unchanged and nothing is saved.
        if (texture == -1 || frameBuffers == null || !isInitialized || !isEnabled) {
            return texture;
        }
        GLES30.glViewport(0, 0, frameWidth, frameHeight);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUseProgram(program);
        runPendingOnDrawTasks();

        //执行绘制
        onDrawTexture(texture, vertexBuffer, textureBuffer);
        //保存当前帧
        saveFrame();

        // Unbinding only after saveFrame matters: glReadPixels reads the bound framebuffer, so the
        // capture gets this filter's output.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return frameBufferTextures[0];
    }

    private void saveFrame() {
        String savePath = getSavePath(context.getApplicationContext(), saveCount);
        // If a file already exists for the current count, the frame is skipped and saveCount does
        // not advance. Later frames then check the same name and are skipped too while that file
        // remains.
        if (new File(savePath).exists()) {
            return;
        }
        // Waits for queued drawing to finish before the pixels are read.
        GLES30.glFinish();

        final ByteBuffer frame = readPixels();
        // This test runs before outputBitmap is reallocated. After a resize the old bitmap still
        // mismatches here, which forces the matrix to be rebuilt for the new size.
        if (flipMatrix == null || outputBitmap == null
                || outputBitmap.getWidth() != frameWidth || outputBitmap.getHeight() != frameHeight) {
            flipMatrix = new Matrix();
            // Flips vertically about the centre, since glReadPixels returns rows bottom-up. For
            // height 720, y = 0 goes to -360, then 360, then 720, and y = 720 ends at 0.
            flipMatrix.postTranslate(-frameWidth / 2, -frameHeight / 2);
            flipMatrix.postScale(1, -1);
            flipMatrix.postTranslate(frameWidth / 2, frameHeight / 2);
        }
        // Both bitmaps are sized to the current frame and reused until the frame size changes.
        if (outputBitmap == null || outputBitmap.getWidth() != frameWidth || outputBitmap.getHeight() != frameHeight) {
            outputBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        }
        if (inputBitmap == null || inputBitmap.getWidth() != frameWidth || inputBitmap.getHeight() != frameHeight) {
            inputBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        }
        // The RGBA bytes exactly fill an ARGB_8888 bitmap of the frame size, and position(0)
        // starts the copy at the first byte.
        inputBitmap.copyPixelsFromBuffer(frame.position(0));

        outputBitmap.eraseColor(0);
        canvas.setBitmap(outputBitmap);
        canvas.setMatrix(flipMatrix);
        canvas.drawBitmap(inputBitmap, 0, 0, null);
        saveBitmap(savePath, outputBitmap);
        saveCount++;
    }

    /**
     * Uses the external cache when external storage is mounted and the internal cache otherwise,
     * creating the folder if it is missing; index 3 gives UnPick_3.png.
     */
    public String getSavePath(Context context, int frameIndex) {
        String fileName = "UnPick_" + frameIndex +".png";
        String dataPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                context.getExternalCacheDir().getAbsolutePath() :
                context.getCacheDir().getAbsolutePath();

        String savePath = dataPath + File.separator + fileName;
        File outfile = new File(savePath);
        if (!outfile.getParentFile().exists()) {
            outfile.getParentFile().mkdirs();
        }
        return savePath;
    }

    /**
     * 保存Bitmap
     */
    public void saveBitmap(String path, Bitmap bitmap) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // A path that cannot be opened is only logged, and the stream is still closed. PNG is
            // lossless, so the quality value 80 has no effect.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bufferedOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public ByteBuffer readPixels() {
        // Four bytes per pixel, allocated fresh for each capture; a 1280 by 720 frame needs
        // 3,686,400 bytes.
        ByteBuffer frame = ByteBuffer.allocateDirect(frameWidth * frameHeight * 4);
        frame.order(ByteOrder.LITTLE_ENDIAN);
        GLES30.glReadPixels(0, 0, frameWidth, frameHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, frame);
        GlUtils.checkGlError("glReadPixels");
        frame.rewind();
        return frame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inputBitmap != null) {
            inputBitmap.recycle();
        }
        if (outputBitmap != null) {
            outputBitmap.recycle();
        }
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }
}
