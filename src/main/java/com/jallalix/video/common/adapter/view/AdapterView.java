/*
 * Base LinearLayout row view for adapters. It keeps its Context and a Gson instance for
 * subclasses. It also keeps the context as a TargetNavigator callback when the context implements
 * that interface; otherwise the callback is null. setData does nothing here, and subclasses
 * override it to render an item.
 */
package com.jallalix.video.common.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jallalix.video.common.contract.TargetNavigator;

public class AdapterView<T> extends LinearLayout implements DataBinder<T> {
    protected Context context;
    protected Gson gson = new Gson();
    protected TargetNavigator callback;

    public AdapterView(Context context) {
        this(context, null);
    }

    public AdapterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof TargetNavigator) {
            this.callback = (TargetNavigator) context;
        }
    }

    @Override
    public void setData(T t) {

    }
}
