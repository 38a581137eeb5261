/*
 * Holds the GL filters applied to each edited video frame and chains them: renderFrame feeds a
 * texture id through the LUT slot, the main slot, the effect list and the overlay list, and each
 * drawFrameBuffer returns the texture the next pass reads. primaryFilters uses fixed keys (4 for
 * the LUT, 5 for the main filter, 9 for the special effect that drawSpecialEffect draws
 * separately). effectFilters and overlayFilters are appended under keys 0..n-1. init must run
 * first, because it builds the buffers and stores the context that every setter passes to new
 * filters. setSurfaceSize should come before setFrameSize, which recomputes the scaled coordinates
 * and resizes every stored filter.
 */
package com.cyranor.filterlibrary.edit.render;

import android.content.Context;
import android.util.SparseArray;

import com.badlogic.gdx.math.Vector3;
import com.cyranor.device.DeviceCapability;
import com.cyranor.filterlibrary.config.FilterConfig;
import com.cyranor.filterlibrary.bean.EffectType;
import com.cyranor.filterlibrary.glfilter.color.ColorFilter;
import com.cyranor.filterlibrary.glfilter.base.ConfigurableFilter;
import com.cyranor.filterlibrary.glfilter.base.EffectValue;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.image.ImageFilter;
import com.cyranor.filterlibrary.glfilter.color.LutFilter;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.special.SpecialEffectFilter;
import com.cyranor.filterlibrary.glfilter.effect.BlurSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.FourSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.GhostFilter;
import com.cyranor.filterlibrary.glfilter.effect.GlitterFilter;
import com.cyranor.filterlibrary.glfilter.effect.IllusionFilter;
import com.cyranor.filterlibrary.glfilter.effect.MultiBwThreeFilter;
import com.cyranor.filterlibrary.glfilter.effect.NineSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.ScaleFilter;
import com.cyranor.filterlibrary.glfilter.effect.ShakeFilter;
import com.cyranor.filterlibrary.glfilter.effect.SixSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.ThreeSplitFilter;
import com.cyranor.filterlibrary.glfilter.effect.TimedFilter;
import com.cyranor.filterlibrary.glfilter.effect.TwoSplitFilter;
import com.cyranor.filterlibrary.glfilter.sticker.ViewFilter;
import com.cyranor.filterlibrary.glfilter.sticker.bean.ImageAssetConfig;
import com.cyranor.filterlibrary.glfilter.utils.DefaultCoords;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.filterlibrary.glfilter.mv.MagicMaskFilter;
import com.cyranor.filterlibrary.glfilter.mv.MvFilterGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieCallback;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.filterlibrary.model.ScaleType;
import com.cyranor.utilslibrary.view.BaseImageView;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 基础滤镜处理流水线
 * 包括初始化处理滤镜链的方法，创建和设置对应的滤镜，并获取处理的纹理。
 */
public final class FilterPipeline {

    public static final Vector3 ZERO_VECTOR = new Vector3();

    // 顶点坐标
    // Buffer for vertex-array
    private FloatBuffer vertexBuffer;
    // 纹理坐标
    // Buffer for texture-coords-array
    private FloatBuffer textureBuffer;
    /**
     * Default-coordinate pair used by renderFrame for every offscreen pass; updateScaleBuffers
     * rewrites only vertexBuffer and textureBuffer, so the filter chain always samples the full
     * texture.
     */
    private FloatBuffer baseVertexBuffer;
    private FloatBuffer baseTextureBuffer;
    // 上下文
    private Context context;

    // 主滤镜集合
    private SparseArray<GlFilter> primaryFilters = new SparseArray<>();
    // 特效滤镜集合
    private SparseArray<GlFilter> effectFilters = new SparseArray<>();
    // 覆盖滤镜集合
    private SparseArray<GlFilter> overlayFilters = new SparseArray<>();

    /**
     * Render-target size set by setSurfaceSize and given to each filter's onSizeChanged and
     * initFrameBuffer; updateScaleBuffers divides by it, so with zero here the ratios there become
     * infinite or NaN.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Input image size set by setFrameSize, passed to onDisplaySizeChanged and, for overlay view
     * filters, also to their constructor.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Chooses how updateScaleBuffers fits the frame: CENTER_INSIDE rescales vertex coordinates,
     * CENTER_CROP rescales texture coordinates, and any other value keeps the defaults.
     */
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    // MV特效
    MagicMaskFilter<MagicConfigItem> mvFilter;

    // 基础参数设置
    private FilterConfig settings = FilterConfig.getInstance();

    /**
     * 初始化
     * @param context
     */
    public void init(Context context) {
        // Buffers are built before filters, and both helpers first release what an earlier init
        // left, so a second init does not stack filters; createFilters uses its parameter because
        // the context field is assigned only afterwards.
        createBuffers();
        createFilters(context);

        this.context = context;
    }

    /**
     * 释放资源
     */
    public void release() {
        // After this, setters would build filters with a null context, so init must run again
        // before the pipeline is reused.
        releaseBuffers();
        clearFilters();

        context = null;
    }

    /**
     * 清除所有滤镜
     */
    private void clearFilters() {
        // 清除主滤镜
        for (int i = 0; i < primaryFilters.size(); i++) {
            // primaryFilters has sparse keys (1 and 4 to 9), so it is walked by position with
            // valueAt; the null placeholders in slots 4 and 5 still count toward size() and are
            // skipped here.
            if (primaryFilters.valueAt(i) != null) {
                primaryFilters.valueAt(i).release();
            }
        }
        primaryFilters.clear();
        // 清除特效滤镜
        for (int i = 0; i < effectFilters.size(); i++) {
            // effectFilters and overlayFilters are keyed 0..n-1 in append order, so get(i) reaches
            // every entry.
            if (effectFilters.get(i) != null) {
                effectFilters.get(i).release();
            }
        }
        effectFilters.clear();
        // 清除覆盖滤镜
        for (int i = 0; i < overlayFilters.size(); i++) {
            if (overlayFilters.get(i) != null) {
                overlayFilters.get(i).release();
            }
        }
        overlayFilters.clear();
    }

    /**
     * 释放缓冲区
     */
    private void releaseBuffers() {
        // FloatBuffer.clear only resets position and limit; dropping the reference is what lets
        // the buffer be collected.
        if (baseVertexBuffer != null) {
            baseVertexBuffer.clear();
            baseVertexBuffer = null;
        }
        if (baseTextureBuffer != null) {
            baseTextureBuffer.clear();
            baseTextureBuffer = null;
        }
        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if (textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer = null;
        }
        // Also forgets the typed MV reference, so getFilter returns null until setMvAsset runs
        // again.
        mvFilter = null;
    }

    /**
     * 创建缓冲区
     */
    private void createBuffers() {
        // Starting with releaseBuffers also resets mvFilter.
        releaseBuffers();

        // This pair starts at the default coordinates and is reshaped by updateScaleBuffers; the
        // base pair below stays at the defaults.
        vertexBuffer = GlUtils.createFloatBuffer(DefaultCoords.VERTEX_COORDS);
        textureBuffer = GlUtils.createFloatBuffer(DefaultCoords.TEXTURE_COORDS);

        baseVertexBuffer = GlUtils.createFloatBuffer(DefaultCoords.VERTEX_COORDS);
        baseTextureBuffer = GlUtils.createFloatBuffer(DefaultCoords.TEXTURE_COORDS);
    }

    /**
     * 创建各种滤镜
     * @param context
     */
    private void createFilters(Context context) {
        // Slots 4 and 5 are stored as null placeholders that the LUT and main-filter setters fill
        // later, which is why every loop over primaryFilters checks values for null.
        clearFilters();
        primaryFilters.put(1, new ColorFilter(context));
        // Lut滤镜
        primaryFilters.put(4, null);
        // 主滤镜
        primaryFilters.put(5, null);
        primaryFilters.put(6, new ImageFilter(context));
        primaryFilters.put(7, new ConfigurableFilter(context));
        primaryFilters.put(8, new GlFilter(context));
        // 特效滤镜
        primaryFilters.put(9, new SpecialEffectFilter(context));
    }

    /**
     * 设置MV滤镜
     * @param config
     */
    public synchronized void setMvFilter(MVConfig config) {
        // Same as the two-argument form, without a result callback.
        setMvFilter(config, null);
    }

    /**
     * 设置MV滤镜
     * @param callback
     */
    public synchronized void setMvFilter(MVConfig config, final EditRenderer.Callback callback) {
        // 清除主滤镜
        if (primaryFilters.get(5) != null) {
            // The previous main filter is released even when config is null, so a null config
            // simply empties slot 5.
            primaryFilters.get(5).release();
            primaryFilters.put(5, null);
        }
        // 没有配置信息，不继续
        if (config == null) {
            return;
        }

        // Sized in the same three steps as every new filter: surface size, a framebuffer of that
        // size, then frame size, using whatever the size setters last stored (zero if they have
        // not run); a later setFrameSize resizes it.
        MvFilterGroup mvFilterGroup = new MvFilterGroup(context, config);
        mvFilterGroup.onSizeChanged(surfaceWidth, surfaceHeight);
        mvFilterGroup.initFrameBuffer(surfaceWidth, surfaceHeight);
        mvFilterGroup.onDisplaySizeChanged(frameWidth, frameHeight);
        primaryFilters.put(5, mvFilterGroup);
        if (callback != null) {
            // The callback receives the group only after it is installed in slot 5.
            callback.onResult(mvFilterGroup);
        }
    }

    /**
     * 设置主滤镜
     * @param filter
     */
    public synchronized void setMainFilter(GlFilter filter) {
        // 清除主滤镜
        if (primaryFilters.get(5) != null) {
            // There is no null check on filter: it is dereferenced right below, so it must be
            // non-null.
            primaryFilters.get(5).release();
            primaryFilters.put(5, null);
        }
        filter.onSizeChanged(surfaceWidth, surfaceHeight);
        filter.initFrameBuffer(surfaceWidth, surfaceHeight);
        filter.onDisplaySizeChanged(frameWidth, frameHeight);

        primaryFilters.put(5, filter);
    }

    /**
     * 设置Lut滤镜
     * @param lutResource
     */
    public synchronized void setLutFilter(AnimationResource lutResource) {
        // A null resource only clears slot 4, and renderFrame then skips the LUT pass.
        if (primaryFilters.get(4) != null) {
            primaryFilters.get(4).release();
            primaryFilters.put(4, null);
        }
        if (lutResource == null) {
            return;
        }

        LutFilter lutFilter = new LutFilter(context, lutResource);
        lutFilter.onSizeChanged(surfaceWidth, surfaceHeight);
        lutFilter.initFrameBuffer(surfaceWidth, surfaceHeight);
        lutFilter.onDisplaySizeChanged(frameWidth, frameHeight);
        primaryFilters.put(4, lutFilter);
    }

    /**
     * 清除lutFilter
     */
    public synchronized void clearLutFilter() {
        // Equivalent to setLutFilter(null).
        if (primaryFilters.get(4) != null) {
            primaryFilters.get(4).release();
            primaryFilters.put(4, null);
        }
    }

    /**
     * 添加滤镜效果
     * @param type
     */
    public synchronized void addEffect(EffectType type, EffectValue effectValue) {
        // A null type is ignored, and a name that createEffectFilter does not recognise adds
        // nothing.
        if (type == null) {
            return;
        }

        GlFilter filter = createEffectFilter(type.getName());
        if (filter != null) {
            // The stored name is what copyEffectFilters later hands to createEffectFilter to
            // rebuild this effect.
            filter.setEffectName(type.getName());
            filter.setEffectValue(effectValue);
            filter.onSizeChanged(surfaceWidth, surfaceHeight);
            filter.initFrameBuffer(surfaceWidth, surfaceHeight);
            filter.onDisplaySizeChanged(frameWidth, frameHeight);

            // Appending under key size() keeps the keys contiguous (0, 1, 2, and so on), which the
            // get(i) loops rely on. Effects therefore run in the order they were added, and adding
            // the same type twice runs it twice.
            effectFilters.put(effectFilters.size(), filter);
        }
    }

    /**
     * 设置LUT主滤镜
     * @param lutResource
     */
    public synchronized void setMainLutFilter(AnimationResource lutResource) {
        // Puts the LUT into main slot 5, not slot 4, so it runs after any slot-4 LUT and replaces
        // whatever main, MV or image filter was there.
        if (primaryFilters.get(5) != null) {
            primaryFilters.get(5).release();
            primaryFilters.put(5, null);
        }
        if (lutResource == null) {
            return;
        }
        LutFilter lutFilter = new LutFilter(context, lutResource);
        lutFilter.onSizeChanged(surfaceWidth, surfaceHeight);
        lutFilter.initFrameBuffer(surfaceWidth, surfaceHeight);
        lutFilter.onDisplaySizeChanged(frameWidth, frameHeight);

        primaryFilters.put(5, lutFilter);
    }

    /**
     * 设置主滤镜
     * @param filter
     */
    public synchronized void setMainFilterOverride(GlFilter filter) {
        // 清除主滤镜
        if (primaryFilters.get(5) != null) {
            // Same steps as setMainFilter; filter must be non-null.
            primaryFilters.get(5).release();
            primaryFilters.put(5, null);
        }
        filter.onSizeChanged(surfaceWidth, surfaceHeight);
        filter.initFrameBuffer(surfaceWidth, surfaceHeight);
        filter.onDisplaySizeChanged(frameWidth, frameHeight);

        primaryFilters.put(5, filter);
    }

    /**
     * 克隆
     * @param sourcePipeline
     */
    public void copyFrom(FilterPipeline sourcePipeline, final EditRenderer.Callback callback) {
        // Rebuilds the LUT, main filter and effect list from the source's configuration, creating
        // new filters with this pipeline's context and sizes rather than sharing the source's
        // instances; overlays are not copied.
        copyLutFilter(sourcePipeline);
        copyMainFilter(sourcePipeline, callback);
        copyEffectFilters(sourcePipeline);
    }

    /**
     * 克隆LutFilter
     */
    public void copyLutFilter(FilterPipeline sourcePipeline) {
        // If the source has no LUT in slot 4, or its resource is null, this pipeline's current LUT
        // is left in place rather than cleared.
        GlFilter filter = sourcePipeline.primaryFilters.get(4);
        if (filter != null && filter instanceof LutFilter) {
            AnimationResource lutResource = ((LutFilter) filter).resource;
            if (lutResource == null) {
                return;
            }

            LutFilter lutFilter = new LutFilter(context, lutResource);
            lutFilter.onSizeChanged(surfaceWidth, surfaceHeight);
            lutFilter.initFrameBuffer(surfaceWidth, surfaceHeight);
            lutFilter.onDisplaySizeChanged(frameWidth, frameHeight);
            // The old LUT is released only after its replacement is sized, and put then overwrites
            // the slot.
            if (primaryFilters.get(4) != null) {
                primaryFilters.get(4).release();
            }
            primaryFilters.put(4, lutFilter);
        }
    }

    /**
     * 克隆EffectFilters
     * @param sourcePipeline
     */
    public void copyEffectFilters(FilterPipeline sourcePipeline) {
        // Appends to this pipeline's effects rather than replacing them, so two calls duplicate
        // the list; source entries whose name is not recognised are dropped.
        for (int i = 0; i < sourcePipeline.effectFilters.size(); i++) {
            GlFilter filter = sourcePipeline.effectFilters.get(i);
            GlFilter copiedFilter = null;
            if (filter != null) {
                copiedFilter = createEffectFilter(filter.effectName);
            }

            if (copiedFilter != null) {
                copiedFilter.setEffectName(filter.effectName);
                copiedFilter.setEffectValue(filter.effectValue);
                copiedFilter.onSizeChanged(surfaceWidth, surfaceHeight);
                copiedFilter.initFrameBuffer(surfaceWidth, surfaceHeight);
                copiedFilter.onDisplaySizeChanged(frameWidth, frameHeight);
                effectFilters.put(effectFilters.size(), copiedFilter);
            }
        }
    }

    /**
     * 根据@param effectName创建对应的效果
     * @param effectName
     * @return
     */
    private GlFilter createEffectFilter(String effectName) {
        // Maps each of the twelve effect names to a new filter bound to the context field; any
        // other name returns null, which both callers treat as nothing to add. effectName must be
        // non-null, because a switch on a String throws NullPointerException for null.
        GlFilter filter = null;
        switch (effectName) {
            case "灵魂出窍":
                filter = new GhostFilter(context);
                break;
            case "抖动":
                filter = new ShakeFilter(context);
                break;
            case "幻觉":
                filter = new IllusionFilter(context);
                break;
            case "缩放":
                filter = new ScaleFilter(context);
                break;
            case "闪白":
                filter = new GlitterFilter(context);
                break;
            case "模糊分屏":
                filter = new BlurSplitFilter(context);
                break;
            case "黑白三屏":
                filter = new MultiBwThreeFilter(context);
                break;
            case "两屏":
                filter = new TwoSplitFilter(context);
                break;
            case "三屏":
                filter = new ThreeSplitFilter(context);
                break;
            case "四屏":
                filter = new FourSplitFilter(context);
                break;
            case "六屏":
                filter = new SixSplitFilter(context);
                break;
            case "九屏":
                filter = new NineSplitFilter(context);
                break;
        }
        return filter;
    }

    /**
     * 克隆主滤镜
     * @param sourcePipeline
     * @param callback
     */
    public void copyMainFilter(FilterPipeline sourcePipeline, final EditRenderer.Callback callback) {
        // Only ViewFilter, LutFilter and MvFilterGroup are recreated, each from its stored config;
        // any other type, or a null config, leaves copyFilter null and this pipeline's slot 5
        // unchanged.
        GlFilter filter = sourcePipeline.primaryFilters.get(5);
        if (filter != null) {
            GlFilter copyFilter = null;
            if (filter instanceof ViewFilter) {
                ImageAssetConfig config = ((ViewFilter) filter).assetConfig;
                if (config != null) {
                    copyFilter = new ViewFilter(context, config);
                }
            } else if (filter instanceof LutFilter) {
                AnimationResource lutResource = ((LutFilter) filter).resource;
                if (lutResource != null) {
                    copyFilter = new LutFilter(context, lutResource);
                }
            } else if (filter instanceof MvFilterGroup) {
                MVConfig mvConfig = ((MvFilterGroup) filter).movieConfig;
                if (mvConfig != null) {
                    copyFilter = new MvFilterGroup(context, mvConfig);
                }
            }
            if (copyFilter != null) {
                copyFilter.onSizeChanged(surfaceWidth, surfaceHeight);
                copyFilter.initFrameBuffer(surfaceWidth, surfaceHeight);
                copyFilter.onDisplaySizeChanged(frameWidth, frameHeight);
                // The current main filter is released only once its sized replacement exists.
                if (primaryFilters.get(5) != null) {
                    primaryFilters.get(5).release();
                }
                primaryFilters.put(5, copyFilter);
            }
            // instanceof is false for null, so the callback fires only for a successful copy that
            // implements MovieCallback.
            if (copyFilter instanceof MovieCallback && callback != null) {
                callback.onResult(copyFilter);
            }


        }
    }

    /**
     * 覆盖View滤镜
     * @param imageViews
     */
    public synchronized void setOverlayViews(ArrayList<BaseImageView> imageViews) {
        // Appends one ViewFilter per view under keys continuing from overlayFilters.size(),
        // keeping keys contiguous for renderFrame and updateOverlays; earlier overlays are kept,
        // and an empty list adds nothing.
        for (int i = 0; i < imageViews.size(); i++) {
            BaseImageView item = imageViews.get(i);
            String absolutePath = item.getmPath();

            ImageAssetConfig config = null;
            try {
                // If the config file cannot be read or parsed, the stack trace is printed and
                // config stays null; a ViewFilter is still created with that null config.
                config = ResourceLoader.loadImageAssetConfig(absolutePath);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ViewFilter viewFilter = new ViewFilter(context, config, item, frameWidth, frameHeight);
            viewFilter.onSizeChanged(surfaceWidth, surfaceHeight);
            viewFilter.initFrameBuffer(surfaceWidth, surfaceHeight);
            viewFilter.onDisplaySizeChanged(frameWidth, frameHeight);
            overlayFilters.put(overlayFilters.size(), viewFilter);
        }
    }

    /**
     * 返回经过过滤后的纹理ID
     *
     * @param textureId
     * @return
     */
    public int renderFrame(int textureId) {
        // Each pass draws into its own framebuffer and returns the texture it produced as the next
        // pass's input, so with no active filters the input id comes back unchanged. The order is
        // LUT (slot 4), main (slot 5), effects in insertion order, then overlays, all drawn with
        // the base default coordinates.
        int outId = textureId;
        // 设置为跳过时，不进行LUT和主滤镜处理
        if (!settings.skipMainFilters) {
            // LUT滤镜
            if (primaryFilters.get(4) != null) {
                outId = primaryFilters.get(4).drawFrameBuffer(outId, baseVertexBuffer, baseTextureBuffer);
            }
            // 主滤镜
            if (primaryFilters.get(5) != null) {
                outId = primaryFilters.get(5).drawFrameBuffer(outId, baseVertexBuffer, baseTextureBuffer);
            }
        }
        // 渲染特效滤镜
        for (int i = 0; i < effectFilters.size(); i++) {
            if (effectFilters.get(i) != null) {
                GlFilter filter = effectFilters.get(i);
                // A disabled effect stays in the list but is skipped, so outId passes through it
                // unchanged.
                if (!filter.isDisabled()) {
                    if (filter instanceof TimedFilter) {
                        ((TimedFilter) filter).setTime(filter.getTime());
                    }
                    outId = filter.drawFrameBuffer(outId, baseVertexBuffer, baseTextureBuffer);
                }
            }
        }
        // 渲染覆盖滤镜
        for (int i = 0; i < overlayFilters.size(); i++) {
            if (overlayFilters.get(i) != null) {
                outId = overlayFilters.get(i).drawFrameBuffer(outId, baseVertexBuffer, baseTextureBuffer);
            }
        }
        return outId;
    }

    /**
     * 特效渲染
     * @param textureId
     */
    public void drawSpecialEffect(int textureId) {
        // 特效渲染
        if (primaryFilters.get(9) != null && settings.specialEffectEnabled && DeviceCapability.getInstance().isSupported()) {
            // Slot 9 is drawn with drawFrame, not drawFrameBuffer, and with the scaled
            // vertexBuffer and textureBuffer, so this is the pass that applies the crop or inside
            // fit; all three conditions above must hold.
            primaryFilters.get(9).drawFrame(textureId, vertexBuffer, textureBuffer);
        }

    }

    /**
     * 设置渲染画布尺寸
     * @param width
     * @param height
     */
    public void setSurfaceSize(int width, int height) {
        // Only stores the size; nothing is resized until setFrameSize, which reads these values,
        // so call this first.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * 设置输入图像的尺寸
     * @param width
     * @param height
     */
    public void setFrameSize(int width, int height) {
        // Coordinates are recomputed before filters are resized, both from the stored surface
        // size; vertexBuffer must already exist, so init has to have run.
        frameWidth = width;
        frameHeight = height;

        // 更新尺寸
        updateScaleBuffers();
        updateFilterSizes();
    }

    /**
     * 更新滤镜的尺寸
     */
    private void updateFilterSizes() {
        for (int i = 0; i < primaryFilters.size(); i++) {
            if (primaryFilters.valueAt(i) != null) {
                primaryFilters.valueAt(i).onSizeChanged(surfaceWidth, surfaceHeight);
                // 索引8及以上的滤镜跳过帧缓冲初始化
                if (primaryFilters.keyAt(i) < 8) {
                    // Slot 9 is drawn by drawSpecialEffect through drawFrame rather than
                    // drawFrameBuffer.
                    primaryFilters.valueAt(i).initFrameBuffer(surfaceWidth, surfaceHeight);
                }
                primaryFilters.valueAt(i).onDisplaySizeChanged(frameWidth, frameHeight);
            }
        }
        updateFilterSizes(effectFilters);
        updateFilterSizes(overlayFilters);
    }

    /**
     * Every effect and overlay gets a framebuffer, since renderFrame draws each of them through
     * drawFrameBuffer.
     */
    private void updateFilterSizes(SparseArray<GlFilter> filters) {
        for (int i = 0; i < filters.size(); i++) {
            GlFilter filter = filters.valueAt(i);
            if (filter != null) {
                filter.onSizeChanged(surfaceWidth, surfaceHeight);
                filter.initFrameBuffer(surfaceWidth, surfaceHeight);
                filter.onDisplaySizeChanged(frameWidth, frameHeight);
            }
        }
    }

    /**
     * 由于纹理保持原大小，视频并非原大小，所以需要计算视频的缩放，并需要换算出TCoord
     */
    private void updateScaleBuffers() {
        // sx and sy are frame-to-surface ratios; scaling the surface by the larger one gives the
        // smallest surface-shaped box that holds the frame, and wr and hr say how far that box
        // exceeds the frame in each direction. Example: a 1000x1000 surface with a 500x1000 frame
        // gives sx 0.5, sy 1.0, max 1.0, a 1000x1000 box, wr 2.0 and hr 1.0.
        float[] originTextureCoords = DefaultCoords.TEXTURE_COORDS;
        float[] originVertexCoords = DefaultCoords.VERTEX_COORDS;
        // 计算宽高缩放大小值
        float sx = (float) frameWidth / surfaceWidth;
        float sy = (float) frameHeight / surfaceHeight;
        float max = Math.max(sx, sy);
        // 计算缩放宽高
        int width = Math.round(surfaceWidth * max);
        int height = Math.round(surfaceHeight * max);
        float wr = (float) width / frameWidth;
        float hr = (float) height / frameHeight;
        float[] textureCoords = null;
        float[] vertexCoords = null;
        if (scaleType == ScaleType.CENTER_INSIDE) { // 原图显示
            // The first value of each vertex triple is divided by hr and the second by wr, and the
            // third is kept; with the example, the first values stay and the second values halve.
            vertexCoords = new float[] {
                    originVertexCoords[0] / hr, originVertexCoords[1] / wr, originVertexCoords[2],
                    originVertexCoords[3] / hr, originVertexCoords[4] / wr, originVertexCoords[5],
                    originVertexCoords[6] / hr, originVertexCoords[7] / wr, originVertexCoords[8],
                    originVertexCoords[9] / hr, originVertexCoords[10] / wr, originVertexCoords[11]
            };
        } else if (scaleType == ScaleType.CENTER_CROP) { // 原图按比例裁剪显示
            // 过度和不足部分裁剪掉
            float rw = 1.0f - 1.0f / wr;
            float rh = 1.0f - 1.0f / hr;
            // Even indices move by rh/2 and odd ones by rw/2 through resolveCrop; with the
            // example, rw = 1 - 1/2 = 0.5 and rh = 0, so each odd coordinate becomes 0.25 if it
            // was 0 and 0.75 otherwise, while even ones become 0 or 1.
            textureCoords = new float[] {
                    resolveCrop(originTextureCoords[0], rh / 2), resolveCrop(originTextureCoords[1], rw / 2),
                    resolveCrop(originTextureCoords[2], rh / 2), resolveCrop(originTextureCoords[3], rw / 2),
                    resolveCrop(originTextureCoords[4], rh / 2), resolveCrop(originTextureCoords[5], rw / 2),
                    resolveCrop(originTextureCoords[6], rh / 2), resolveCrop(originTextureCoords[7], rw / 2),
            };
        }

        // Whichever array the chosen mode did not compute falls back to the defaults, so
        // CENTER_INSIDE keeps the default texture coordinates and CENTER_CROP keeps the default
        // vertices.
        vertexCoords = vertexCoords != null ? vertexCoords : originVertexCoords;
        textureCoords = textureCoords != null ? textureCoords : originTextureCoords;

        // 更新顶点和纹理缓冲区
        vertexBuffer.clear();
        // position(0) rewinds after put, so the next draw reads from the first coordinate.
        vertexBuffer.put(vertexCoords).position(0);

        textureBuffer.clear();
        textureBuffer.put(textureCoords).position(0);
    }

    /**
     * 设置Mv特效
     * @param config
     * @param assetPath
     */
    public synchronized void setMvAsset(MagicConfigItem config, String assetPath) {
        // 清除主滤镜
        if (primaryFilters.get(5) != null) {
            // A null config only clears slot 5; mvFilter then keeps its old value, but getFilter
            // still returns null because slot 5 no longer holds it.
            primaryFilters.get(5).release();
            primaryFilters.put(5, null);
        }
        if (config == null) {
            return;
        }

        MagicMaskFilter<MagicConfigItem> filter = new MagicMaskFilter<>(context, config, assetPath);
        filter.onSizeChanged(surfaceWidth, surfaceHeight);
        filter.initFrameBuffer(surfaceWidth, surfaceHeight);
        filter.onDisplaySizeChanged(frameWidth, frameHeight);
        primaryFilters.put(5, filter);
        // Kept as a typed reference for getFilter. Only releaseBuffers resets it.
        mvFilter = filter;
    }

    /**
     * Identity check against slot 5: once any other setter replaces or clears the main filter,
     * this returns null even though mvFilter still references the released instance.
     */
    public MagicMaskFilter<MagicConfigItem> getFilter() {
        return primaryFilters.get(5) == mvFilter ? mvFilter : null;
    }

    /**
     * 设置图片资源
     * @param imageAssetConfig
     */
    public synchronized void setImageAsset(ImageAssetConfig imageAssetConfig) {
        // 清除主滤镜
        if (primaryFilters.get(5) != null) {
            // Same replace pattern, with a ViewFilter built from the asset config; a null config
            // only clears slot 5.
            primaryFilters.get(5).release();
            primaryFilters.put(5, null);
        }
        if (imageAssetConfig == null) {
            return;
        }

        ViewFilter filter = new ViewFilter(context, imageAssetConfig);
        filter.onSizeChanged(surfaceWidth, surfaceHeight);
        filter.initFrameBuffer(surfaceWidth, surfaceHeight);
        filter.onDisplaySizeChanged(frameWidth, frameHeight);
        primaryFilters.put(5, filter);
    }

    ///////////////////////////////////// 配置信息修改以及更新 ////////////////////////////////////////

    /**
     * 更新滤镜
     * @param startPos
     * @param endPos
     */
    public void updateOverlays(long startPos, long endPos) {
        // Pushes one time range to every overlay, relying on setOverlayViews having stored a
        // non-null filter under each key 0..n-1.
        for (int i = 0; i < overlayFilters.size(); i++) {
            overlayFilters.get(i).setTimeRange(startPos, endPos);
        }
    }

    /**
     * Sends any nonzero coordinate to 1 - ratio and zero to ratio, pulling both ends inward; with
     * ratio 0.25, 0 becomes 0.25 and 1 becomes 0.75.
     */
    private float resolveCrop(float coord, float ratio) {
        return coord != 0 ? 1 - ratio : ratio;
    }
}
