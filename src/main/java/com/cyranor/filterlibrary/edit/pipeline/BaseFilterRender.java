package com.cyranor.filterlibrary.edit.pipeline;

import java.util.ArrayList;
import java.util.List;

/** A graph node that also carries render items: extra drawings made from its frame. */
public class BaseFilterRender extends FrameInfo {

    protected final List<RenderItem> renderItems = new ArrayList<>();

    /** The live list; lock it while iterating. */
    public List<RenderItem> getRenderItems() {
        return renderItems;
    }

    public void addRenderItem(RenderItem item) {
        synchronized (renderItems) {
            if (!renderItems.contains(item)) {
                renderItems.add(item);
            }
        }
    }

    public void clearRenderItems() {
        synchronized (renderItems) {
            renderItems.clear();
        }
    }
}
