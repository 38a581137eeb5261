/*
 * Entry point for video editing: the open methods create a VideoEditBuilder, whose EditBuilder
 * base collects filters and then attaches a renderer and filter pipeline to a PreviewView. One
 * static bitmap cache is handed to every filter accepted by addFilter. render reads the filter
 * list and flip flags at the moment it is called and rebuilds the pipeline from them, so filters
 * added later reach the view only on the next render.
 */
package com.cyranor.filterlibrary.edit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cyranor.filterlibrary.edit.bitmapcache.Cache;
import com.cyranor.filterlibrary.edit.bitmapcache.LruBitmapCache;
import com.cyranor.filterlibrary.edit.filter.FlipFilter;
import com.cyranor.filterlibrary.edit.pipeline.BaseEditor;
import com.cyranor.filterlibrary.edit.pipeline.FrameInfo;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;
import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.segment.TimeSegment;
import com.cyranor.filterlibrary.edit.view.PreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器入口，可以通过它来打开视频进行滤镜的叠加
 */
public class MediaEditor {

    /**
     * Shared by all builders and set on each accepted filter; sized at a quarter of the maximum
     * heap in bytes, for example 128 MB when the heap limit is 512 MB.
     */
    private static Cache bitmapCache;


    static {
        bitmapCache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 4));
    }

    public static VideoEditBuilder open(Uri uri) {
        return new VideoEditBuilder(uri);
    }
    /** Opens the video for the preview; the same builder as {@link #open(Uri)}. */
    public static VideoEditBuilder openForPreview(Uri uri) {
        return open(uri);
    }

    public static VideoEditBuilder open(Uri uri, TimeSegment segment) {
        return new VideoEditBuilder(uri, segment);
    }


    public static abstract class EditBuilder {

        protected String sourcePath;
        protected Handler mainHandler;
        protected List<BaseEditor> filters = new ArrayList<>();
        protected boolean flipX, flipY;

        /**
         * Bound to the main looper, so the layout request posted from render runs on the UI thread
         * whichever thread calls render.
         */
        protected EditBuilder() {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Null and already-present filters (contains uses equals) are ignored; an accepted filter
         * gets the shared cache first, and the order of addition is the order in the pipeline.
         */
        protected EditBuilder addFilter(BaseEditor filter) {
            if (filter != null && !filters.contains(filter)) {
                filter.setBitmapCache(bitmapCache);
                filters.add(filter);
            }
            return this;
        }

        /**
         * With fresh, the view's existing pipeline is released before the new one is set, unless
         * it holds the same renderer.
         * Otherwise it is replaced without release.
         */
        public FilterPipeline render(final PreviewView view, boolean fresh) {
            FilterPipeline pipeline1 = view.getRenderPipeline();
            BaseFilterRender created = createPipeline(view);
            if (pipeline1 != null && fresh && pipeline1.getRenderer() != created) {
                pipeline1.release();
            }
            view.setRenderPipeline(created);
            // Read back from the view rather than taken from created, because the view is given
            // the renderer and holds the pipeline around it; a null result skips all filter setup.
            final FilterPipeline pipeline = view.getRenderPipeline();
            boolean requestLayout = view.zoomBy(getAspectRatio(view), 0, 0);
            view.refresh();
            if (pipeline != null) {
                // Rebuilt from scratch on every call: FrameInfo first, then the flip filter when
                // either axis is flipped, then the builder's filters in the order added.
                pipeline.clearFilters();
                pipeline.addFilter(new FrameInfo());
                if (flipX || flipY) {
                    pipeline.addFilter((FrameInfo) new FlipFilter(sourcePath, flipX, flipY));
                }
                for (BaseEditor filter : filters) {
                    pipeline.addFilter(filter);
                }
                pipeline.requestRender();
            }
            // A layout is requested only when zoomBy returned true, and it is posted to the main
            // thread instead of being called inline.
            if (requestLayout) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.requestLayout();
                    }
                });
            }
            return pipeline;
        }

        public FilterPipeline renderFresh(PreviewView view) {
            return render(view, true);
        }

        public abstract BaseFilterRender createPipeline(PreviewView view);

        public abstract float getAspectRatio(PreviewView view);
    }

}
