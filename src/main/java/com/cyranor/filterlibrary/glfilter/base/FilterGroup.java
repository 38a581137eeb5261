/*
 * Runs a list of GL filters as one filter. Size changes, frame buffer setup and frame times go
 * first to the group and then to each filter in list order. Drawing threads a texture id through
 * the list, so each filter's output texture becomes the next one's input. The list is live, so
 * filters added through getFilters take part from the next call on. release frees each filter and
 * empties the list before freeing the group's own program.
 */
package com.cyranor.filterlibrary.glfilter.base;

import android.content.Context;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/** A chain of filters drawn one after another, each reading the previous one's texture. */
public class FilterGroup extends GlFilter {

    protected List<GlFilter> filterList = new ArrayList<>();

    public FilterGroup(Context context) {
        super(context);
    }

    /** The live list: filters added to it join the chain. */
    public List<GlFilter> getFilters() {
        return filterList;
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        for (GlFilter filter : filterList) {
            filter.onInputSizeChanged(width, height);
        }
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        super.onDisplaySizeChanged(width, height);
        for (GlFilter filter : filterList) {
            filter.onDisplaySizeChanged(width, height);
        }
    }

    @Override
    public void initFrameBuffer(int width, int height) {
        super.initFrameBuffer(width, height);
        for (GlFilter filter : filterList) {
            filter.initFrameBuffer(width, height);
        }
    }

    @Override
    public void updateFrameTime(float frameTime, float speed) {
        super.updateFrameTime(frameTime, speed);
        for (GlFilter filter : filterList) {
            filter.updateFrameTime(frameTime, speed);
        }
    }

    @Override
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        int current = textureId;
        for (GlFilter filter : filterList) {
            // A filter that cannot draw (disabled, uninitialised or without a frame buffer)
            // returns its input, so it is skipped and the chain goes on; with an empty list the
            // group's input comes back unchanged.
            current = filter.drawFrameBuffer(current, vertexBuffer, textureBuffer);
        }
        return current;
    }

    /** All but the last filter draw into their frame buffers; the last draws to the current target. */
    @Override
    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // With no filters the group draws the input itself with its own plain copy program.
        if (filterList.isEmpty()) {
            return super.drawFrame(textureId, vertexBuffer, textureBuffer);
        }
        int current = textureId;
        int last = filterList.size() - 1;
        // Example: with filters A, B and C, A and B draw into their frame buffers and C draws B's
        // texture to the current target; with one filter the loop is skipped.
        for (int i = 0; i < last; i++) {
            current = filterList.get(i).drawFrameBuffer(current, vertexBuffer, textureBuffer);
        }
        return filterList.get(last).drawFrame(current, vertexBuffer, textureBuffer);
    }

    @Override
    public void release() {
        for (GlFilter filter : filterList) {
            filter.release();
        }
        // Clearing after release keeps a second release from freeing the same filters again.
        filterList.clear();
        super.release();
    }
}
