/*
 * Contract through which BaseRecyclerAdapter hands each row view its item.
 */
package com.jallalix.video.common.adapter.view;

/**
 * RecyclerList数据处理
 */
public interface DataBinder<T> {
    void setData(T t);
}
