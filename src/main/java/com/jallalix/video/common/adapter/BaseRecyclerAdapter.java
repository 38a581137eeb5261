/*
 * Generic RecyclerView adapter that holds a list of items and can add one footer row after them.
 * Subclasses build item rows by overriding createItemView and choose their types with
 * defaultViewType. The footer type always gets the single shared footer view. Binding hands the
 * item at a position to the row view when that view implements DataBinder. setItems, addItems and
 * clear change the list and then call notifyDataSetChanged for a full refresh.
 */
package com.jallalix.video.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.common.adapter.view.DataBinder;
import com.jallalix.video.common.view.RecyclerFooterView;
import com.jallalix.video.util.LogUtils;
import com.zaldator.video.R;

import java.util.ArrayList;

/**
 * Recycler 基类
 * 处理item、footer
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ItemViewHolder> {
    private String tag = BaseRecyclerAdapter.class.getName();

    /**
     * May be null until setItems or addItems runs. The field takes the caller's list by
     * assignment, so outside changes to that list show up here.
     */
    protected ArrayList<T> items;

    private Boolean footerEnabled = false;
    /**
     * The footer uses type 1, so a subclass's defaultViewType must not return 1, or its items
     * would get the footer view.
     */
    public final int footerViewType = 1;
    private RecyclerFooterView footerView;
    protected Context context;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        // The footer is inflated once, without a parent, and this same instance is handed to every
        // footer holder.
        footerView = (RecyclerFooterView) LayoutInflater.from(this.context)
                .inflate(R.layout.tm_common_recycler_footer,null);
    }

    /**
     * 重置数据
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addItems(ArrayList<T> items) {
        // If there is no list yet, the given list is adopted as it is; otherwise its elements are
        // appended.
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        if (this.items == null) {
            return;
        }
        this.items.clear();
        notifyDataSetChanged();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        LogUtils.logDebug(tag, "onCreateViewHolder(), viewType = " + viewType);
        View view;
        if (viewType == footerViewType) {
            view = footerView;
        } else {
            view = createItemView(parent, viewType);
        }
        return new ItemViewHolder(view);
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        LogUtils.logDebug(tag, "onBindViewHolder(): position = " + position);
        // Only row views implementing DataBinder receive their item; other views stay as they were
        // created.
        if (holder.itemView instanceof DataBinder) {
            DataBinder dataBinder = (DataBinder) holder.itemView;
            dataBinder.setData(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list means no rows at all, even when the footer is enabled.
        if (items == null) {
            return 0;
        }
        int count = items.size();
        // Example: 5 items with the footer on gives a count of 6, and position 5 is the footer
        // slot.
        if (footerEnabled) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (footerEnabled && position == items.size()) {
            LogUtils.logDebug(tag, "mFooterEnable && position == mCardData.size(): position = " + items.size());
            return footerViewType;
        }
        return defaultViewType(position);
    }

    protected View createItemView(ViewGroup parent, int viewType) {
        return new View(context);
    }

    /**
     * Every item row gets -1 by default, which differs from footerViewType.
     */
    protected int defaultViewType(int position) {
        return -1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View view) {
            super(view);
        }
    }
}
