/*
 * Plays a Lottie composition loaded from a JSON file and pushes each frame through a GL filter
 * chain. loadAnimation parses the composition, routes image layers through frameImage, and derives
 * the time offset and scale handed to the effect config. setupGl needs the composition loaded and
 * a GL context current. It creates the surface the drawable is painted onto and builds the chain:
 * sticker filter first, then config.apply, an optional text filter, and a display filter last.
 * renderFrame updates layer visibility, paints the drawable at the requested progress, renders
 * text layers to their own texture and runs the chain in list order; release frees all of it.
 */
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
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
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
import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.export.layer.EffectItem;
import com.cyranor.filterlibrary.export.layer.FrameTimeline;
import com.cyranor.filterlibrary.export.layer.VideoEffectConfig;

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

    public final LottieDrawable lottieDrawable = new LottieDrawable();
    private SurfaceCanvasLocker canvasHelper = new SurfaceCanvasLocker();

    /**
     * This holds the frame time last given to an image layer; 0 means none has been recorded yet.
     */
    private int lastFrame = 0;
    /**
     * Per image layer (by file name), the frame time reused while that layer is hidden.
     */
    private final Map<String, Integer> lastFrames = new HashMap<>();
    /**
     * Last value handed to setProgress; -1 does not match a real progress, so the first call
     * always draws.
     */
    float progress = -1;
    /**
     * True until the first sticker pass, the only one that can pass the decoder a frame index
     * other than -1.
     */
    boolean needsFirstFrame = true;
    /**
     * Rebuilt at the start of each renderFrame from active LutFilters that name a layer; a file
     * name absent from the map counts as visible in frameImage.
     */
    final Map<String, Boolean> layerVisible = new HashMap<>();
    /**
     * Reused by getTextTexture for the text-only drawing; created on first use and dropped in
     * release.
     */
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
    /**
     * User pictures keyed by the image file name of the layer they replace; read by frameImage.
     */
    Map<String, MagicNodeGroup.MagicNode> nodeList;
    EffectConfig config;
    /**
     * The last FrameTimeline found in config.layers by loadAnimation.
     */
    FrameTimeline showMotion;

    public LottieRenderView(Context context, EffectConfig effectConfig, String jsonPath, String imageFolderName) {
        super(context);
        this.context = context;
        this.jsonPath = jsonPath;
        this.imageFolderName = imageFolderName;
        this.config = effectConfig;
    }

    /**
     * frameCount counts both ends, so frames 0 to 49 give 50; the image folder name is always
     * images here.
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
     * Returns true only when the JSON at jsonPath parses into a composition. Must run before
     * setupGl and getImageFolder, which use assetFolder, offsetX, scale and the drawable's size.
     */
    public boolean loadAnimation() {
        resetAnimation();
        this.lottieDrawable.enableMergePathsForKitKatAndAbove(false);
        boolean success = false;
        lottieDrawable.setImagesAssetsFolder(imageFolderName);
        lottieDrawable.setCallback(this);
        File file = new File(jsonPath);
        // assetFolder is the JSON file's parent directory; frameImage and getImageFolder build
        // their paths from it.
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
        // The cache key combines this view's hash code with the file name, so two views loading
        // the same file keep separate cache entries.
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, this.hashCode() + file.getName());
        // If several FrameTimeline layers exist, the last one wins.
        for (EffectItem effectItem : config.layers) {
            if (effectItem instanceof FrameTimeline) {
                showMotion = (FrameTimeline) effectItem;
            }
        }
        if (result.getValue() != null) {
            lottieDrawable.setComposition(result.getValue());
            // Image layers get their first bitmap from frameImage at time 0; updateFramePictures
            // replaces them on every progress change.
            lottieDrawable.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    return frameImage(asset, 0);
                }
            });
            lottieDrawable.setBounds(0, 0, result.getValue().getBounds().width(), result.getValue().getBounds().height());
            // Despite its name, width holds the duration in seconds: end frame over frame rate,
            // for example 150 / 30 = 5.0.
            float width = lottieDrawable.getComposition().getEndFrame() / lottieDrawable.getComposition().getFrameRate();

            // With more than one segment, the share frameCount / sourceWidth (rounded half-up to 6
            // places) scales the duration. For duration 5, frameCount 50 and sourceWidth 100 the
            // share is 0.5. Alignment 0 then gives offsetX 0 and scale 2.5, and any other
            // alignment gives offsetX 5 - 2.5 = 2.5 and scale 5. sourceWidth must be non-zero,
            // since BigDecimal division by zero throws ArithmeticException.
            if (SegmentedExporter.segmentCount > 1) {
                // Built from the float's string form, so the arithmetic uses its printed decimal
                // value rather than its binary value.
                BigDecimal widthValue = new BigDecimal(String.valueOf(width));
                BigDecimal frameCountValue = new BigDecimal(String.valueOf(this.frameCount));
                BigDecimal sourceWidthValue = new BigDecimal(String.valueOf(this.sourceWidth));
                if (alignment == 0) {
                    this.offsetX = 0;
                    this.scale = widthValue.multiply(frameCountValue.divide(sourceWidthValue, 6, RoundingMode.HALF_UP)).floatValue();
                } else {
                    BigDecimal offset = widthValue.subtract(widthValue.multiply(frameCountValue.divide(sourceWidthValue, 6, RoundingMode.HALF_UP)));
                    this.offsetX = offset.floatValue();
                    this.scale = width;
                }
            } else {
                this.offsetX = 0;
                this.scale = width;
            }


        }
        if (result.getValue() != null) {
            success = true;
        }
        return success;
    }

    /**
     * Passed to config.apply in setupGl together with alignment.
     */
    float offsetX, scale;

    /**
     * The picture of an image layer at frameTime (ms): a video file's frame; the user's node
     * picture (photo or clip) when the layer is one of the template's nodes; else the image file.
     * A layer hidden by a filter holds the frame it last showed.
     */
    Bitmap frameImage(LottieImageAsset asset, int frameTime) {
        // The path is assetFolder/dirName/fileName, so loadAnimation must have run first.
        String file = assetFolder.getAbsolutePath() + File.separator + asset.getDirName() + File.separator + asset.getFileName();
        // Video files in the template skip both the visibility hold and the node lookup and return
        // the cached frame at frameTime.
        if (asset.getFileName().endsWith(".mp4")) {
            return VideoFrameCache.getInstance().getFrame(new VideoAsset(asset, file, null), file, frameTime);
        }
        // A layer with no visibility entry counts as visible.
        boolean visible = layerVisible.containsKey(asset.getFileName()) ? layerVisible.get(asset.getFileName()) : true;
        if (!visible) {
            Integer held = lastFrames.get(asset.getFileName());
            // A hidden layer repeats its last recorded time only if that time is above 0, so on a
            // first hidden call frameTime is used as given.
            if (held != null && held > 0) {
                frameTime = held;
            }
        }
        // Recorded on every non-video call, so a hidden layer keeps re-recording its held time and
        // continues from the current time once visible again.
        lastFrames.put(asset.getFileName(), frameTime);
        if (nodeList != null && nodeList.containsKey(asset.getFileName())) {
            MagicNodeGroup.MagicNode node = nodeList.get(asset.getFileName());
            // A node of neither texture type falls through to the template's own image file.
            if (node.textureInfo instanceof BitmapTextureItem) {
                return BitmapCache.getInstance().load(node.textureInfo.getPath());
            } else if (node.textureInfo instanceof MVTextureItem) {
                MVTextureItem textureItem = (MVTextureItem) node.textureInfo;
                String mvPath = textureItem.getPath();
                return VideoFrameCache.getInstance().getFrame(new VideoAsset(asset, mvPath, textureItem.getBounds()), mvPath, frameTime);
            }
        }
        // lastFrame is updated only on this fall-through path.
        lastFrame = frameTime;
        return BitmapCache.getInstance().load(file);
    }

    /** Gives every image layer its picture for the current frame before it is drawn. */
    private void updateFramePictures() {
        // Does nothing before loadAnimation has set a composition and assetFolder. Converts the
        // drawable's current frame to milliseconds, for example frame 45 at 30 fps gives 1500, and
        // gives every image asset its bitmap for that time.
        LottieComposition composition = lottieDrawable.getComposition();
        if (composition == null || assetFolder == null) {
            return;
        }
        int frameTime = (int) (lottieDrawable.getFrame() * 1000f / composition.getFrameRate());
        for (LottieImageAsset asset : composition.getImages().values()) {
            lottieDrawable.updateBitmap(asset.getId(), frameImage(asset, frameTime));
        }
    }


    /**
     * Paints the drawable onto the surface set with setSurface; when lockCanvas returns null
     * nothing is drawn. PorterDuff.Mode.CLEAR makes the surface fully transparent before each
     * frame, so nothing of the previous frame remains.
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
        lottieDrawable.clearComposition();
    }

    public void setRenderMode(int mode) {
    }

    public void setSurface(Surface surface) {
        canvasHelper.setSurface(surface);
    }

    public void setGLEnvironment(CanvasUnlockListener listener) {
        canvasHelper.setCanvasCallback(listener);
    }

    /**
     * Skips both drawing and picture updates when given the value last drawn. The drawable's
     * progress is set before updateFramePictures so the frame time computed there belongs to the
     * new progress.
     */
    public void setProgress(float currentTime) {
        if (progress == currentTime) {
            return;
        }
        if (lottieDrawable != null) {
            lottieDrawable.setProgress(currentTime);
            updateFramePictures();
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
     * The LutFilter pass runs first so that layerVisible is current when setProgress leads to
     * frameImage. The second pass then feeds each filter's output texture to the next, in the
     * order of renders.
     */
    public void renderFrame(float currentFrame) {
        layerVisible.clear();
        for (int i = 0; i < renders.size(); i++) {
            GlFilter filter = renders.get(i);
            if (filter instanceof LutFilter) {
                float scale = 1.0f / lottieDrawable.getComposition().getFrameRate();
                // Times are in seconds, frame divided by frame rate; for example frame 60 at 30
                // fps gives 2.0.
                filter.updateTime(lottieDrawable.getFrame() * scale, lottieDrawable.getMaxFrame() * scale);
                if (filter.isActive() && !TextUtils.isEmpty(filter.layerName)) {
                    layerVisible.put(filter.layerName, filter.visible);
                }
            }
        }
        // textOnly is false for the surface drawing in setProgress and set true by getTextTexture,
        // so the two drawings of the same drawable run under different values of this shared flag.
        ForkedLottieState.textOnly = false;
        setProgress(currentFrame);
        int textTexture = getTextTexture();
        int textureID = -1;
        for (int i = 0; i < renders.size(); i++) {
            GlFilter filter = renders.get(i);
            if (filter instanceof LottieStickerFilter) {
                LottieStickerFilter stickerFilter = (LottieStickerFilter) filter;
                int overlayTextureId = -1;
                if (mvDecoder != null && lottieDrawable != null) {
                    // A negative getFrame() is clamped to 0. For example, a frame rate of 25 and
                    // frame 50 give frameTime 2000, and 2,000,000 is passed on.
                    float scale = 1000f / lottieDrawable.getComposition().getFrameRate();
                    int frameTime = (int) (Math.max(lottieDrawable.getFrame(), 0) * scale);
                    int index = -1;
                    // Only on the first pass with a positive frame time does the decoder receive
                    // frameTime as index; at frame time 0 and on every later pass index stays -1.
                    if (needsFirstFrame) {
                        if (frameTime > 0) {
                            index = frameTime;
                        }
                        needsFirstFrame = false;
                    }
                    mvDecoder.renderFrame(index, frameTime * 1000);
                    overlayTextureId = mvDecoder.getTextureId();
                }
                stickerFilter.setOverlayTextureId(overlayTextureId);
                // The sticker filter starts the chain from the surface texture the drawable was
                // painted onto and ignores textureID so far, which is why setupGl adds it first.
                textureID = stickerFilter.drawFrameBuffer(glSurface.getTextureId(), vertexBuffer, texCoordBuffer);
                continue;
            }
            if (filter instanceof TextFilter) {
                TextFilter textFilter = (TextFilter) filter;
                // Applied only when getTextTexture produced a texture; otherwise textureID passes
                // through unchanged.
                if (textTexture > 0) {
                    textFilter.setTextTexture(textTexture);
                    textureID = textFilter.drawFrameBuffer(textureID, vertexBuffer, texCoordBuffer);
                }
                continue;
            }
            if (filter instanceof DisplayFilter) {
                // The display filter draws the chain's result, and glFinish waits for it before
                // the text texture is deleted. getTextTexture creates that texture anew on every
                // frame that has text layers.
                filter.drawFrame(textureID, vertexBuffer, texCoordBuffer);
                GLES30.glFinish();
                if (textTexture != -1) {
                    GlUtils.deleteTexture(textTexture);
                }
                continue;
            }
            // Any other filter gets the current time in seconds and is skipped while inactive,
            // leaving textureID unchanged.
            float scale = 1.0f / lottieDrawable.getComposition().getFrameRate();
            filter.updateTime(lottieDrawable.getFrame() * scale, lottieDrawable.getMaxFrame() * scale);
            if (filter.isActive()) {
                textureID = filter.drawFrameBuffer(textureID, vertexBuffer, texCoordBuffer);
            }
        }

    }

    /**
     * Draws the drawable with textOnly set into a bitmap the size of the composition and uploads
     * it as a new texture; returns -1 when there are no text layers. The bitmap and canvas are
     * created once and erased to transparent on every call. The canvas is flipped vertically about
     * its centre before drawing, and textOnly stays true on return until the next renderFrame
     * clears it.
     */
    private int getTextTexture() {
        if (ForkedLottieState.textLayers.size() <= 0) {
            return -1;
        }
        ForkedLottieState.textOnly = true;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(lottieDrawable.getIntrinsicWidth(), lottieDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas();
        }
        canvas.setBitmap(bitmap);
        bitmap.eraseColor(0);
        canvas.save();
        canvas.scale(1, -1, lottieDrawable.getIntrinsicWidth() / 2, lottieDrawable.getIntrinsicHeight() / 2);
        lottieDrawable.draw(canvas);
        canvas.restore();
        return GlUtils.createTexture(bitmap);

    }

    /**
     * Requires loadAnimation to have succeeded and a GL context to be current: sizes come from the
     * drawable's intrinsic size, and offsetX and scale from loadAnimation. The quad and texture
     * coordinates built here are passed to every filter in renderFrame.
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
        // drawToCanvas paints onto this surface, and its texture is what the sticker filter reads.
        glSurface = new SurfaceTextureHolder(getLottieWidth(), getLottieHeight());
        setSurface(glSurface.getSurface());


        int width = getLottieWidth();
        int height = getLottieHeight();

        LottieStickerFilter lottieStickerFilter = new LottieStickerFilter(context, glSurface.getSurfaceTexture());
        lottieStickerFilter.setInputSize(width, height);
        lottieStickerFilter.setDisplaySize(width, height);
        lottieStickerFilter.initFrameBuffer(width, height);

        // Each VideoEffectConfig whose file exists under getImageFolder replaces mvDecoder, so the
        // last existing one is decoded.
        for (EffectItem effectItem : config.layers) {
            if (effectItem instanceof VideoEffectConfig) {
                VideoEffectConfig videoEffectConfig = (VideoEffectConfig) effectItem;
                File file = new File(getImageFolder() + videoEffectConfig.resource);
                if (file.exists()) {
                    mvDecoder = new MovieDecoder();
                    mvDecoder.setDataSource(file.getAbsolutePath());
                }
            }
        }

        renders.add(lottieStickerFilter);

        // config.apply runs after the sticker filter is added and before the text and display
        // filters, so anything it adds to renders lands between them.
        if (config != null) {
            config.apply(this, offsetX, scale, alignment);
        }

        // Added only when text layers exist, the same condition under which getTextTexture returns
        // a texture.
        if (ForkedLottieState.textLayers.size() > 0) {
            TextFilter textFilter = new TextFilter(context);
            textFilter.setInputSize(width, height);
            textFilter.setDisplaySize(width, height);
            textFilter.initFrameBuffer(width, height);
            renders.add(textFilter);
        }

        // Added last so it draws the final result of the chain.
        DisplayFilter displayFilter = new DisplayFilter(context);
        displayFilter.setDisplaySize(width, height);
        displayFilter.initFrameBuffer(width, height);
        renders.add(displayFilter);
    }


    /**
     * Drawable callbacks are ignored; drawing is driven by setProgress, not by invalidation.
     */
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
     * Always uses the images folder next to the JSON file, whatever imageFolderName holds; valid
     * only after loadAnimation has set assetFolder.
     */
    public String getImageFolder() {
        return assetFolder.getAbsolutePath() + File.separator + "images" + File.separator;
    }

    /**
     * Releases every filter, the text bitmap, the surface, the decoder and the config, and stops
     * the drawable. renders is null afterwards, so renderFrame must not be called again.
     */
    public void release() {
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
            config.reset();
            config = null;
        }

        if (lottieDrawable != null) {
            lottieDrawable.stop();
            lottieDrawable.cancelAnimation();
            lottieDrawable.clearComposition();
        }

    }


    /**
     * Keys are image file names as looked up by frameImage; nodes found there replace the
     * template's own images.
     */
    public void setNodeList(Map<String, MagicNodeGroup.MagicNode> nodeList) {
        this.nodeList = nodeList;
    }

    public FrameTimeline getShowMotion() {
        return showMotion;
    }

}
