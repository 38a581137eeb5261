package com.cyranor.filterlibrary.edit.pipeline;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a source node, the filters in order and an optional output node into one chain; the
 * last node draws to the current surface. A render draws the source, which hands each frame on.
 */
public class FilterPipeline {

    private GLSurfaceView view;
    private Runnable onRendered;
    private BaseFilterRender source;
    private FrameInfo frameInfo;
    private final List<FrameInfo> filters = new ArrayList<>();
    private int width;
    private int height;

    /**
     * view: where render requests go (its GL thread draws); null draws at once on the calling
     * thread, which must hold the context. onRendered runs after each frame, may be null.
     */
    public void setup(GLSurfaceView view, Runnable onRendered) {
        this.view = view;
        this.onRendered = onRendered;
    }

    /** As above, with the output size of the last node. */
    public void setup(GLSurfaceView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
        link();
    }

    public void setSource(BaseFilterRender source) {
        this.source = source;
        link();
    }

    /** The node drawn last, to the surface. */
    public void setFrameInfo(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
        link();
    }

    public void prepare() {
        link();
    }

    public synchronized void addFilter(FrameInfo filter) {
        if (!filters.contains(filter)) {
            filters.add(filter);
            link();
        }
    }

    public synchronized void removeFilter(FrameInfo filter) {
        filters.remove(filter);
        link();
    }

    public synchronized List<FrameInfo> getFilters() {
        return new ArrayList<>(filters);
    }

    public synchronized void clearFilters() {
        filters.clear();
        link();
    }

    public BaseFilterRender getRenderer() {
        return source;
    }

    /** Rebuilds the chain's links; the last node takes the output size when one is set. */
    private synchronized void link() {
        List<FrameInfo> chain = new ArrayList<>();
        if (source != null) {
            chain.add(source);
        }
        chain.addAll(filters);
        if (frameInfo != null) {
            chain.add(frameInfo);
        }
        for (int i = 0; i < chain.size(); i++) {
            FrameInfo node = chain.get(i);
            node.clearTargets();
            if (i + 1 < chain.size()) {
                node.addTarget(chain.get(i + 1));
            }
        }
        if (chain.size() > 1 && width > 0 && height > 0) {
            FrameInfo last = chain.get(chain.size() - 1);
            last.setWidth(width);
            last.setHeight(height);
        }
    }

    public void requestRender() {
        if (view != null) {
            view.requestRender();
        } else {
            render();
        }
    }

    /** Draws one frame through the chain; on the GL thread. */
    public void render() {
        if (source == null) {
            return;
        }
        synchronized (this) {
            source.onDrawFrame();
        }
        if (onRendered != null) {
            onRendered.run();
        }
    }

    /** Frees every node's GL objects, on the view's GL thread when there is one. */
    public void release() {
        final List<FrameInfo> nodes = getFilters();
        if (source != null) {
            nodes.add(source);
        }
        if (frameInfo != null) {
            nodes.add(frameInfo);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (FrameInfo node : nodes) {
                    node.release();
                }
            }
        };
        if (view != null) {
            view.queueEvent(task);
        } else {
            task.run();
        }
    }
}
