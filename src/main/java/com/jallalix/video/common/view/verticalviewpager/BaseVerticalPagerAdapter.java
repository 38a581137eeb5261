/*
 * Pages over a list, and each page's view is also its key object. instantiateItem has the subclass
 * create and then bind the view with isCreate true, adds it to the container and returns it, and
 * destroyItem removes it again. A null list counts as zero pages.
 */
package com.jallalix.video.common.view.verticalviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** A pager over a list whose pages are views made and bound by the subclass. */
public abstract class BaseVerticalPagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected ArrayList<T> list;

    public BaseVerticalPagerAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        T item = list.get(position);
        View view = createItemView(container, item, position);
        bindItemView(view, item, position, true);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    protected abstract View createItemView(@NonNull ViewGroup parent, T item, int position);

    protected abstract void bindItemView(@NonNull View view, T item, int position, boolean isCreate);
}
