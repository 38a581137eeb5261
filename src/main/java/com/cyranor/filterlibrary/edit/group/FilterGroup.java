/*
 * Combines one main filter with several side filters whose rendered textures feed extra sampler
 * inputs of this group's own shader. Each side filter added through addFilter becomes a target of
 * the main filter and gets its own FilterPipeline. It also gets a fresh BaseFilterRender that
 * targets this group and serves as that pipeline's frame info. onInputSizeChanged maps the
 * sender's position in inputFilters onto a texture slot, and onBindTextures binds those slots at
 * draw time. subFilters, inputFilters and pipelines are parallel lists sharing indexes, and
 * setMainFilter rebuilds them from sizeFilters whenever the main filter changes.
 */
package com.cyranor.filterlibrary.edit.group;

import android.opengl.GLES30;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;
import com.cyranor.filterlibrary.edit.pipeline.FrameInfo;
import com.cyranor.filterlibrary.edit.pipeline.RenderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜合集
 */
public class FilterGroup extends BaseFilterRender {

    /**
     * Sampler locations for the extra inputs: index i holds the location of inputImageTexture(i +
     * 2), so the array needs at least textureCount - 1 entries.
     */
    protected int[] uniformLocations;

    protected List<BaseFilterRender> subFilters;
    protected List<BaseFilterRender> inputFilters;
    protected List<FilterPipeline> pipelines;

    protected List<RelativeSizeFilter> sizeFilters;

    protected BaseFilterRender mainFilter;

    /**
     * Total sampler count including the primary input; onInitHandles and onBindTextures walk
     * textureCount - 1 extra slots.
     */
    protected int textureCount;

    // 纹理ID
    protected int[] textureIds;

    public void setMainFilter(BaseFilterRender filter) {
        if (filter == null) {
            return;
        }

        if (mainFilter == filter) {
            return;
        }

        // clear() runs before mainFilter is reassigned, so it clears the old filter's render items
        // and drops the side-filter bookkeeping; the old filter's release is deferred to the draw
        // thread through runOnDraw.
        if (mainFilter != null) {
            // 将老filter的RenderItem转移到新filter上
            synchronized (mainFilter.getRenderItems()) {
                for (RenderItem renderItem : mainFilter.getRenderItems()) {
                    filter.addRenderItem(renderItem);
                }
            }
            mainFilter.clearRenderItems();
            clear();

            // 销毁老的filter
            final BaseFilterRender oldFilter = mainFilter;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    oldFilter.release();
                }
            });
            mainFilter = filter;
            // clear() emptied the lists, so re-adding each size filter wires it as a target of the
            // new main filter and builds a fresh pipeline for it.
            for (RelativeSizeFilter sizeFilter : sizeFilters) {
                addFilter(sizeFilter);
            }
        } else {
            mainFilter = filter;

            // clear() dereferences mainFilter, so it must not run while mainFilter is null; here
            // it runs after the assignment and acts on the new filter.
            clear();
            for (RelativeSizeFilter sizeFilter : sizeFilters) {
                addFilter(sizeFilter);
            }
        }
    }

    @Override
    public synchronized void onInputSizeChanged(int texture, FrameInfo info) {
        // lastIndexOf compares with equals. -1 (unknown sender) and 0 (first input) both set the
        // primary output texture, and any other index k fills textureIds[k - 1], e.g. k = 2 fills
        // slot 1.
        int index = inputFilters.lastIndexOf(info);
        if (index <= 0) {
            outputTexture = texture;
        } else {
            textureIds[index - 1] = texture;
        }
    }

    /**
     * 初始化句柄
     */
    @Override
    protected void onInitHandles() {
        super.onInitHandles();
        for (int i = 0; i < textureCount - 1; i++) {
            uniformLocations[i] = GLES30.glGetUniformLocation(programId, "inputImageTexture" + (i + 2));
        }
    }

    /**
     * 绑定纹理
     */
    @Override
    protected void onBindTextures() {
        super.onBindTextures();
        for (int i = 0; i < textureCount - 1; i++) {
            if (textureIds[i] != 0) {
                // Slot i goes to texture unit i + 1 and sampler inputImageTexture(i + 2), e.g.
                // slot 0 uses GL_TEXTURE1 and inputImageTexture2; slots still holding 0 are
                // skipped.
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1 + i);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[i]);
                GLES30.glUniform1i(uniformLocations[i], i + 1);
            }
        }
    }

    /**
     * 清除资源
     */
    public void clear() {
        mainFilter.clearRenderItems();
        subFilters.clear();
        for (BaseFilterRender filte : inputFilters) {
            filte.removeTarget(this);
        }
        inputFilters.clear();
        // The list is copied because pipelines is emptied right away while the releases run later
        // on the draw thread.
        final List<FilterPipeline> oldPipelines = new ArrayList<>(pipelines);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (FilterPipeline pipeline : oldPipelines) {
                    pipeline.release();
                }
            }
        });
        pipelines.clear();
    }

    public void addFilter(BaseFilterRender filter) {
        // A filter already in subFilters is ignored, so adding it twice creates no second pipeline
        // or input node.
        if (!subFilters.contains(filter)) {
            mainFilter.addTarget(filter);
            // The position of this input node in inputFilters decides which texture slot
            // onInputSizeChanged fills.
            BaseFilterRender inputFilter = new BaseFilterRender();
            inputFilter.addTarget(this);

            subFilters.add(filter);
            inputFilters.add(inputFilter);

            FilterPipeline pipeline = new FilterPipeline();
            pipeline.setup(null, null);
            // The pipeline's output size is taken from the side filter's current width and height.
            pipeline.setup(null, filter.getWidth(), filter.getHeight());
            pipeline.setSource(filter);
            pipeline.setFrameInfo(inputFilter);
            pipeline.prepare();
            pipelines.add(pipeline);
        }
    }

    @Override
    public void refresh() {
        if (mainFilter != null) {
            mainFilter.refresh();
        }
        super.refresh();
    }

    @Override
    public void release() {
        super.release();

        if (mainFilter != null) {
            mainFilter.release();
        }
        // Unlike clear(), which defers pipeline release through runOnDraw, this releases the
        // pipelines immediately on the calling thread.
        for (FilterPipeline pipeline : pipelines) {
            pipeline.release();
        }
    }
}
