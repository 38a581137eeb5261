/*
 * Contract for a preview surface that holds a filter render pipeline, zooms about a point, and can
 * be re-laid out, refreshed and released.
 */
package com.cyranor.filterlibrary.edit.view;

import android.content.Context;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;
import com.cyranor.filterlibrary.edit.pipeline.FilterPipeline;

/**
 * 预览界面基类接口
 */
public interface PreviewView extends Releasable {

    /**
     * 设置渲染管理类
     */
    void setRenderPipeline(BaseFilterRender render);

    /**
     * 缩放
     */
    boolean zoomBy(float scale, int x, int y);

    Context getContext();

    FilterPipeline getRenderPipeline();

    void requestLayout();

    void refresh();
}
