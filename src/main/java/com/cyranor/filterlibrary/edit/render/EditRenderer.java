/*
 * Applies filters, lookup effects, stickers, MV templates and overlays to an input texture for an
 * editing preview by delegating to a FilterPipeline, then hands the result to the registered
 * render items. Most setters do not touch the pipeline directly: they wrap the change in a
 * Runnable and add it to pendingTasks, and onDraw runs and clears that queue after the current
 * frame is drawn, so a change shows from the next frame on. The queue and renderItems are each
 * guarded by their own monitor, so callers on other threads can enqueue while a frame is drawing.
 * setTimeRange is the exception and calls the pipeline at once on the caller's thread.
 */
package com.cyranor.filterlibrary.edit.render;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cyranor.filterlibrary.bean.EffectType;
import com.cyranor.filterlibrary.edit.pipeline.BaseEditor;
import com.cyranor.filterlibrary.edit.pipeline.RenderItem;
import com.cyranor.filterlibrary.glfilter.image.AltImageFilter;
import com.cyranor.filterlibrary.glfilter.image.ImageFilter;
import com.cyranor.filterlibrary.glfilter.base.BaseGlFilter;
import com.cyranor.filterlibrary.glfilter.base.EffectValue;
import com.cyranor.filterlibrary.glfilter.base.FilterGroup;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.sticker.bean.ImageAssetConfig;
import com.cyranor.filterlibrary.glfilter.mv.FrameCaptureFilter;
import com.cyranor.filterlibrary.glfilter.mv.MvSimpleFilterGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.resource.ResourceDir;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.filterlibrary.glfilter.resource.ResourceManager;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceType;
import com.cyranor.utilslibrary.view.BaseImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 编辑渲染器
 */
public class EditRenderer extends BaseEditor {

    /**
     * Kept for pipeline init and for resolving resource directories inside queued tasks.
     */
    private Context context;
    /**
     * Created in the constructor and never reassigned in this class; the queued tasks use it
     * without a null check.
     */
    private FilterPipeline renderer;

    public EditRenderer(Context context) {
        super(false);
        this.context = context;
        renderer = new FilterPipeline();
    }

    @Override
    protected void onInit() {
        super.onInit();
        if (renderer != null) {
            renderer.init(context);
        }
    }

    @Override
    protected void onDraw() {
        // Nothing is drawn until the output size is known, and queued tasks wait too, since this
        // return also skips the queue below.
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }

        // Returns -1 when there is no pipeline, which the textureId > 0 test below uses to skip
        // every render item.
        int textureId = processTexture();
        synchronized (renderItems) {
            for (RenderItem renderItem : renderItems) {
                    if (renderItem != null && textureId > 0) {
                        renderItem.render(textureId, this);
                    }
            }
        }

        // Running and clearing under one lock means enqueue blocks until the batch finishes, so no
        // task is cleared without having run.
        synchronized (pendingTasks) {
            if (pendingTasks != null && pendingTasks.size() > 0) {
                runPendingTasks(pendingTasks);
                pendingTasks.clear();
            }
        }
    }

    /**
     * 处理纹理
     */
    private int processTexture() {
        if (renderer == null) {
            return -1;
        }
        // The pipeline renders from the base class's inputTexture, and drawSpecialEffect then
        // works on the returned texture before it reaches the render items.
        int textureId = renderer.renderFrame(inputTexture);
        renderer.drawSpecialEffect(textureId);
        return textureId;
    }

    /**
     * Only adds to the queue; the task runs on whichever thread next calls onDraw with a non-zero
     * surface size.
     */
    public void enqueue(final Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
        }
    }

    @Override
    protected void onOutputSizeChanged() {
        super.onOutputSizeChanged();
        if (renderer != null) {
            // Surface and frame size are both set to the surface dimensions.
            renderer.setSurfaceSize(surfaceWidth, surfaceHeight);
            renderer.setFrameSize(surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Position for cycleFilter, read and written only inside queued tasks.
     */
    int filterIndex = 0;
    public void cycleFilter() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Counts 1..23 and then wraps to 0: from 22 it goes to 23, and from 23 back to 0.
                // With 10 resources, index 23 selects entry 23 % 10 = 3.
                if (filterIndex > 22) {
                    filterIndex = 0;
                } else {
                    filterIndex += 1;
                }

                // The path uses the entry at filterIndex (wrapped to the list size); if loading
                // fails, setLutFilter receives null.
                String path = ResourceManager.getResourceDirectory(context) + File.separator + ResourceManager.getResourceList().get(filterIndex % ResourceManager.getResourceList().size()).unzipFileName;
                AnimationResource animationResource = null;
                try {
                    animationResource = ResourceLoader.loadAnimationResource(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderer.setLutFilter(animationResource);
            }
        });
    }


    /**
     * Loads the MV config from the fixed "mv" folder under the resource directory, installs it as
     * the main filter and passes the group to callback. On an IOException or JSONException only
     * the stack trace is printed: the main filter stays as it was and callback is not called.
     */
    public void loadMv(final Callback callback) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                String path = ResourceDir.getDirectory(context) + File.separator + "mv";
                try {
                    MVConfig mvConfig = ResourceLoader.loadMvConfig(path);
                    MvSimpleFilterGroup mvSimpleFilterGroup = new MvSimpleFilterGroup(context, mvConfig);
                    renderer.setMainFilter(mvSimpleFilterGroup);
                    if (callback != null) {
                        callback.onResult(mvSimpleFilterGroup);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 销毁释放资源
     */
    @Override
    public void onDestroy() {
        // Base teardown runs before the pipeline is released.
        super.onDestroy();
        if (renderer != null) {
            renderer.release();
        }
    }

    /**
     * Queued like the other setters; a null resource is passed straight through to setLutFilter.
     */
    public void setAnimationResource(final AnimationResource animationResource) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.setLutFilter(animationResource);
            }
        });
    }

    public void clearEffect() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.clearLutFilter();
            }
        });
    }

    public void setEffect(EffectType effectType, EffectValue effectValue) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.addEffect(effectType, effectValue);
            }
        });
    }

    public void setImageList(ArrayList<BaseImageView> imageList) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.setOverlayViews(imageList);
            }
        });
    }

    /**
     * Unlike the setters around it, this is not queued: updateOverlays runs right away on the
     * calling thread.
     */
    public void setTimeRange(long start, long end) {
        renderer.updateOverlays(start, end);
    }

    /**
     * A null type returns before anything is queued. Otherwise the name is resolved against the
     * resource directory, and any exception from loading or applying is caught and dropped, so a
     * bad name fails without any output.
     */
    public void setResource(@Nullable final ResourceType type, final String name) {
        if (type == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (type) {
                        case FILTER:
                            AnimationResource animationResource = ResourceLoader.loadAnimationResource(ResourceDir.getDirectory(context) + File.separator + name);
                            renderer.setMainLutFilter(animationResource);
                            break;
                        case STICKER:
                            ImageAssetConfig imageAssetConfig = ResourceLoader.loadImageAssetConfig(ResourceDir.getDirectory(context) + File.separator + name);
                            renderer.setImageAsset(imageAssetConfig);
                            break;
                        case MV:
                            MVConfig mvConfig = ResourceLoader.loadMvConfig(ResourceDir.getDirectory(context) + File.separator + name);
                            renderer.setMvFilter(mvConfig);
                            break;
                        case NONE:
                            // The cast selects the ImageAssetConfig overload of setImageAsset,
                            // which is passed null for NONE.
                            renderer.setImageAsset((ImageAssetConfig) null);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void setMvEffect(final MagicConfigItem magicConfigItem, final String tag) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.setMvAsset(magicConfigItem, tag);
            }
        });
    }

    /**
     * Exposes the pipeline itself; calls made through it bypass the task queue.
     */
    public FilterPipeline getRenderer() {
        return renderer;
    }

    /**
     * Builds a group holding an ImageFilter followed by a FrameCaptureFilter, installs it with
     * setMainFilterOverride, and then passes that group to callback. The context argument shadows
     * the field and is the one handed to the filters.
     */
    public void setDefaultFilters(final Context context, final Callback callback) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                FilterGroup baseGlFilter = new BaseGlFilter(context);
                ImageFilter imageFilter = new ImageFilter(context);
                baseGlFilter.getFilters().add(imageFilter);
                FrameCaptureFilter frameCaptureFilter = new FrameCaptureFilter(context);
                baseGlFilter.getFilters().add(frameCaptureFilter);
                renderer.setMainFilterOverride(baseGlFilter);
                if (callback != null) {
                    callback.onResult(baseGlFilter);
                }
            }
        });
    }

    /**
     * Same as setDefaultFilters, except that an AltImageFilter takes the first slot.
     */
    public void setAltFilters(final Context context, final Callback callback) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                FilterGroup baseGlFilter = new BaseGlFilter(context);
                AltImageFilter imageFilter = new AltImageFilter(context);
                baseGlFilter.getFilters().add(imageFilter);
                FrameCaptureFilter frameCaptureFilter = new FrameCaptureFilter(context);
                baseGlFilter.getFilters().add(frameCaptureFilter);
                renderer.setMainFilterOverride(baseGlFilter);
                if (callback != null) {
                    callback.onResult(baseGlFilter);
                }
            }
        });
    }

    /**
     * Results arrive as Object on the thread running the queued task, so receivers cast them to
     * the filter group type the caller produced.
     */
    public interface Callback {
        void onResult(Object object);
    }

    /**
     * other.renderer is read when the task runs, not at call time, and callback is passed through
     * to copyFrom.
     */
    public void shareEffectsFrom(final EditRenderer other, final Callback callback) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.copyFrom(other.renderer, callback);
            }
        });
    }
}
