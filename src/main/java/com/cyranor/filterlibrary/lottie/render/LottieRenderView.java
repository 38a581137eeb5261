package com.cyranor.filterlibrary.lottie.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.opengl.GLES30;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.m;
import com.airbnb.lottie.r;
import com.cyranor.filterlibrary.glfilter.base.DisplayFilter;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.color.LutFilter;
import com.cyranor.filterlibrary.glfilter.effect.TextFilter;
import com.cyranor.filterlibrary.glfilter.mv.bean.BitmapTextureItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVTextureItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieDecoder;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.filterlibrary.export.SegmentedExporter;
import com.cyranor.filterlibrary.lottie.config.EffectConfig;
import com.cyranor.filterlibrary.lottie.config.EffectItem;
import com.cyranor.filterlibrary.lottie.config.FrameTimeline;
import com.cyranor.filterlibrary.lottie.config.VideoEffectConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * lottie view
 */
public class LottieRenderView extends View implements Drawable.Callback {

    /**
     * The same drawable is drawn both into the Surface canvas (drawToCanvas) and into the
     * offscreen text bitmap (getTextTexture).
     */
    public final LottieDrawable lottieDrawable = new LottieDrawable();
    private SurfaceCanvasLocker canvasHelper = new SurfaceCanvasLocker();

    /**
     * This holds the frame time reused for hidden layers; 0 means none has been recorded yet.
     */
    private int lastFrame = 0;
    /**
     * Starting at -1 makes the first setProgress call draw for any real time value.
     */
    float progress = -1;
    /**
     * Only the first sticker render can pass a non-negative index to the decoder; every later call
     * passes -1.
     */
    boolean needsFirstFrame = true;
    final Map<String, Boolean> layerVisible = new HashMap<>();
    Canvas canvas = null;
    Bitmap bitmap = null;
    SurfaceTextureHolder glSurface;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected int frameState = 0;
    List<GlFilter> renders = new ArrayList<>();
    public Context context;
    File assetFolder;
    MovieDecoder mvDecoder;
    Map<String, MagicNodeGroup.MagicNode> nodeList;
    EffectConfig config;
    FrameTimeline showMotion;

    public LottieRenderView(Context context, EffectConfig effectConfig, String jsonPath, String imageFolderName) {
        super(context);
        this.context = context;
        this.jsonPath = jsonPath;
        this.imageFolderName = imageFolderName;
        this.config = effectConfig;
    }

    /**
     * The frame range is inclusive: start 10 and end 19 give frameCount 10.
     */
    public LottieRenderView(Context context, EffectConfig effectConfig, String jsonPath, int startFrame, int endFrame, int width, int alignment) {
        this(context, effectConfig, jsonPath, "images");
        this.alignment = alignment;
        frameCount = endFrame - startFrame + 1;
        sourceWidth = width;
    }

    int alignment;
    int frameCount;
    int sourceWidth;

    /**
     * Returns false if the JSON file is missing, cannot be opened, or does not parse. offsetX and
     * scale are computed here, so this must run before setupGl. assetFolder is set even on
     * failure.
     */
    public boolean loadAnimation() {
        resetAnimation();
        this.lottieDrawable.a(false);
        boolean success = false;
        lottieDrawable.a(imageFolderName);
        lottieDrawable.setCallback(this);
        File file = new File(jsonPath);
        assetFolder = new File(file.getParent());
        if (!file.exists()) {
            return false;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return false;
        }
        com.airbnb.lottie.j<com.airbnb.lottie.d> result = com.airbnb.lottie.e.a(inputStream, this.hashCode() + file.getName());
        // config must not be null here. If several FrameTimeline items exist, the last one wins.
        for (EffectItem effectItem : config.items) {
            if (effectItem instanceof FrameTimeline) {
                showMotion = (FrameTimeline) effectItem;
            }
        }
        if (result.a() != null) {
            lottieDrawable.a(result.a());
            lottieDrawable.a(new r() {
                @Nullable
                @Override
                public Bitmap a(m lottieImageAsset, int frameTime) {
                    lottieImageAsset.b(assetFolder.getAbsolutePath() + File.separator + lottieImageAsset.c() + File.separator + lottieImageAsset.b());
                    Bitmap frame = VideoFrameCache.getInstance().getFrame(lottieImageAsset, assetFolder.getAbsolutePath() + File.separator + lottieImageAsset.c() + File.separator + lottieImageAsset.b(), frameTime);
                    return frame;
                }

                @Override
                public com.airbnb.lottie.b a() {
                    return new LottieFrameRenderer();
                }
            });
            lottieDrawable.a(new com.airbnb.lottie.c() {
                @Override
                public Bitmap a(com.airbnb.lottie.f lottieImageAsset, int frameTime) {
                    // a layer marked as hidden keeps showing the last rendered frame
                    boolean visible = layerVisible.containsKey(lottieImageAsset.d()) ?
                            layerVisible.get(lottieImageAsset.d()) : true;
                    // The first hidden request records its time, and later requests reuse it.
                    // lastFrame advances only on the fallback path at the end, never for replaced
                    // nodes.
                    if (!visible) {
                        if (lastFrame > 0) {
                            frameTime = lastFrame;
                        } else {
                            lastFrame = frameTime;
                        }
                    }
                    // A node from nodeList takes precedence over the layer's own image. Bitmap
                    // replacements ignore frameTime entirely.
                    if (nodeList != null && nodeList.containsKey(lottieImageAsset.d())) {
                        MagicNodeGroup.MagicNode node = nodeList.get(lottieImageAsset.d());
                        if (node.textureInfo != null) {
                            if (node.textureInfo instanceof BitmapTextureItem) {
                                Bitmap frame = BitmapCache.getInstance().getBitmap(node.textureInfo.getPath());
                                return frame;
                            } else if (node.textureInfo instanceof MVTextureItem) {
                                MVTextureItem textureItem = (MVTextureItem) node.textureInfo;
                                String mvPath = textureItem.getPath();
                                m mvAsset = lottieImageAsset.a(mvPath, textureItem.getBounds());
                                if (mvAsset != null) {
                                    mvAsset.a(this);
                                    Bitmap frame = VideoFrameCache.getInstance().getFrame(mvAsset, mvPath, frameTime);
                                    return frame;
                                }
                            }
                        }
                    }
                    lastFrame = frameTime;
                    Bitmap frame = BitmapCache.getInstance().getBitmap(assetFolder.getAbsolutePath() + File.separator + lottieImageAsset.e() +
                            File.separator + lottieImageAsset.d());
                    return frame;

                }

                @Override
                public com.airbnb.lottie.b a() {
                    return new LottieFrameRenderer();
                }
            });
            lottieDrawable.setBounds(0, 0, result.a().d().width(), result.a().d().height());
            float width = lottieDrawable.s().g() / lottieDrawable.s().h();

            // Values pass through String to BigDecimal to avoid binary float noise, with division
            // rounded to 6 places. For example, width 5, frameCount 100 and sourceWidth 250 give
            // 0.4. That yields scale 2 with alignment 0, or offsetX 3 and scale 5 otherwise. A
            // sourceWidth of 0 throws ArithmeticException.
            if (SegmentedExporter.segmentCount > 1) {
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(width));
                BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(this.frameCount));
                BigDecimal bigDecimal3 = new BigDecimal(String.valueOf(this.sourceWidth));
                if (alignment == 0) {
                    this.offsetX = 0;
                    this.scale = bigDecimal.multiply(bigDecimal2.divide(bigDecimal3, 6, RoundingMode.HALF_UP)).floatValue();
                } else {
                    BigDecimal subtract = bigDecimal.subtract(bigDecimal.multiply(bigDecimal2.divide(bigDecimal3, 6, RoundingMode.HALF_UP)));
                    this.offsetX = subtract.floatValue();
                    this.scale = width;
                }
            } else {
                this.offsetX = 0;
                this.scale = width;
            }


        }
        if (result.a() != null) {
            success = true;
        }
        return success;
    }

    float offsetX, scale;


    /**
     * Clearing with CLEAR keeps the surface transparent where the animation draws nothing. If the
     * canvas cannot be locked, the frame is skipped.
     */
    public void drawToCanvas() {
        Canvas canvas = canvasHelper.lockCanvas(null);
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (lottieDrawable != null) {
                lottieDrawable.draw(canvas);
            }
            canvasHelper.unlockCanvas(canvas);
        }
    }

    String jsonPath;
    String imageFolderName;

    //reset
    private void resetAnimation() {
        lottieDrawable.e();
    }

    public void setRenderMode(int mode) {
    }

    public void setSurface(Surface surface) {
        canvasHelper.setSurface(surface);
    }

    public void setGLEnvironment(CanvasUnlockListener listener) {
        canvasHelper.setCanvasCallback(listener);
    }

    public void setProgress(float currentTime) {
        // Repeating the same time does not redraw. progress is recorded only after drawing.
        if (progress == currentTime) {
            return;
        }
        if (lottieDrawable != null) {
            lottieDrawable.d(currentTime);
        }
        drawToCanvas();
        progress = currentTime;
    }

    public int getLottieWidth() {
        if (lottieDrawable != null) {
            return lottieDrawable.getIntrinsicWidth();
        }
        return 0;
    }

    public int getLottieHeight() {
        if (lottieDrawable != null) {
            return lottieDrawable.getIntrinsicHeight();
        }
        return 0;
    }

    public LottieDrawable getDrawable() {
        return lottieDrawable;
    }


    /**
     * The LutFilter pass runs first because the image provider reads layerVisible while
     * setProgress draws. b is cleared before the surface draw, and getTextTexture sets it before
     * the text draw. Each later filter takes the previous filter's output texture.
     */
    public void renderFrame(float currentFrame) {
        layerVisible.clear();
        for (int i = 0; i < renders.size(); i++) {
            GlFilter filter = renders.get(i);
            if (filter instanceof LutFilter) {
                float scale = 1.0f / lottieDrawable.s().h();
                filter.updateTime(lottieDrawable.l() * scale, lottieDrawable.j() * scale);
                if (filter.isActive() && !TextUtils.isEmpty(filter.layerName)) {
                    layerVisible.put(filter.layerName, filter.visible);
                }
            }
        }
        lottieDrawable.b = false;
        setProgress(currentFrame);
        int textTexture = getTextTexture();
        int textureID = -1;
        for (int i = 0; i < renders.size(); i++) {
            GlFilter filter = renders.get(i);
            if (filter instanceof LottieStickerFilter) {
                LottieStickerFilter stickerFilter = (LottieStickerFilter) filter;
                int overlayTextureId = -1;
                if (mvDecoder != null && lottieDrawable != null) {
                    // A negative l() is clamped to 0. For example, h() 25 and l() 50 give
                    // frameTime 2000, and 2,000,000 is passed on.
                    float scale = 1000f / lottieDrawable.s().h();
                    int frameTime = (int) (Math.max(lottieDrawable.l(), 0) * scale);
                    int index = -1;
                    if (needsFirstFrame) {
                        if (frameTime > 0) {
                            index = frameTime;
                        }
                        needsFirstFrame = false;
                    }
                    mvDecoder.renderFrame(index, frameTime * 1000);
                    overlayTextureId = mvDecoder.getFrameTextureId();
                }
                stickerFilter.setOverlayTextureId(overlayTextureId);
                // The chain restarts here from the surface texture and ignores any earlier
                // textureID, so the sticker filter must come first.
                textureID = stickerFilter.drawFrameBuffer(glSurface.getTextureId(), vertexBuffer, texCoordBuffer);
                continue;
            }
            if (filter instanceof TextFilter) {
                TextFilter textFilter = (TextFilter) filter;
                // With no text texture, this filter is skipped and the previous texture passes
                // through.
                if (textTexture > 0) {
                    textFilter.setTextTexture(textTexture);
                    textureID = textFilter.drawFrameBuffer(textureID, vertexBuffer, texCoordBuffer);
                }
                continue;
            }
            if (filter instanceof DisplayFilter) {
                filter.drawFrame(textureID, vertexBuffer, texCoordBuffer);
                // The per-frame text texture is deleted only here, after glFinish guarantees the
                // display draw has used it.
                GLES30.glFinish();
                if (textTexture != -1) {
                    GlUtils.deleteTexture(textTexture);
                }
                continue;
            }
            float scale = 1.0f / lottieDrawable.s().h();
            filter.updateTime(lottieDrawable.l() * scale, lottieDrawable.j() * scale);
            // Inactive filters pass textureID through unchanged.
            if (filter.isActive()) {
                textureID = filter.drawFrameBuffer(textureID, vertexBuffer, texCoordBuffer);
            }
        }

    }

    /**
     * Returns -1 when LottieDrawable.a is empty. Otherwise it creates a new texture every call,
     * which the caller deletes. The bitmap is sized on the first call and reused after that.
     */
    private int getTextTexture() {
        if (LottieDrawable.a.size() <= 0) {
            return -1;
        }
        lottieDrawable.b = true;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(lottieDrawable.getIntrinsicWidth(), lottieDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas();
        }
        canvas.setBitmap(bitmap);
        bitmap.eraseColor(0);
        canvas.save();
        // The vertical flip matches GL's bottom-left texture origin.
        canvas.scale(1, -1, lottieDrawable.getIntrinsicWidth() / 2, lottieDrawable.getIntrinsicHeight() / 2);
        lottieDrawable.draw(canvas);
        canvas.restore();
        int texture = GlUtils.createTexture(bitmap);
        return texture;

    }

    /**
     * Must run on the GL thread after loadAnimation. The resulting filter order is sticker, config
     * filters, text (only if LottieDrawable.a is non-empty), and display last.
     */
    public void setupGl() {
        float[] vertexCoords = new float[]{
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f,
        };


        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexCoords)
                .position(0);

        float[] texCoords = new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(texCoords)
                .position(0);
        glSurface = new SurfaceTextureHolder(getLottieWidth(), getLottieHeight());
        setSurface(glSurface.getSurface());


        int width = getLottieWidth();
        int height = getLottieHeight();

        LottieStickerFilter lottieStickerFilter = new LottieStickerFilter(context, glSurface.getSurfaceTexture());
        lottieStickerFilter.setInputSize(width, height);
        lottieStickerFilter.setDisplaySize(width, height);
        lottieStickerFilter.initFrameBuffer(width, height);

        for (EffectItem effectItem : config.items) {
            if (effectItem instanceof VideoEffectConfig) {
                VideoEffectConfig videoEffectConfig = (VideoEffectConfig) effectItem;
                // getImageFolder already ends with a separator. If several video items exist, the
                // last file that exists supplies the decoder.
                File file = new File(getImageFolder() + videoEffectConfig.fileName);
                if (file.exists()) {
                    mvDecoder = new MovieDecoder();
                    mvDecoder.setDataSource(file.getAbsolutePath());
                }
            }
        }

        renders.add(lottieStickerFilter);

        if (config != null) {
            config.apply(this, offsetX, scale, alignment);
        }

        if (LottieDrawable.a.size() > 0) {
            TextFilter textFilter = new TextFilter(context);
            textFilter.setInputSize(width, height);
            textFilter.setDisplaySize(width, height);
            textFilter.initFrameBuffer(width, height);
            renders.add(textFilter);
        }

        DisplayFilter displayFilter = new DisplayFilter(context);
        displayFilter.setDisplaySize(width, height);
        displayFilter.initFrameBuffer(width, height);
        renders.add(displayFilter);
    }


    @Override
    public void invalidateDrawable(Drawable who) {
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }

    public List<GlFilter> getRenders() {
        return renders;
    }

    public void setRenders(List<GlFilter> renders) {
        this.renders = renders;
    }

    /**
     * Requires loadAnimation to have set assetFolder.
     */
    public String getImageFolder() {
        return assetFolder.getAbsolutePath() + File.separator + "images" + File.separator;
    }

    public void release() {
        // After release, renders is null, so renderFrame and setupGl must not be called again.
        for (GlFilter render : renders) {
            render.release();
        }
        if (renders != null) {
            renders.clear();
            renders = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        canvas = null;

        if (glSurface != null) {
            glSurface.release();
            glSurface = null;
        }
        if (mvDecoder != null) {
            mvDecoder.release();
            mvDecoder = null;
        }
        if (config != null) {
            config.release();
            config = null;
        }

        if (lottieDrawable != null) {
            lottieDrawable.stop();
            lottieDrawable.a();
            lottieDrawable.e();
            lottieDrawable.t();
        }

    }


    public void setNodeList(Map<String, MagicNodeGroup.MagicNode> nodeList) {
        this.nodeList = nodeList;
    }

    public FrameTimeline getShowMotion() {
        return showMotion;
    }

}
