/*
 * Loading indicator laid out vertically, whose only behaviour is changing its tip text. The text
 * view is found in onFinishInflate, so setMessage works only on an instance inflated from a layout
 * that contains that id.
 */
package com.tools.videobuild.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tools.videobuild.ResourceIds;

/**
 * 显示loading提示的view
 */
public class TempLoadingView extends LinearLayout {
    private TextView messageView;

    public TempLoadingView(Context context) {
        this(context, null);
    }

    public TempLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // messageView stays null until this lookup, so setMessage must not be called before
        // inflation finishes.
        messageView = findViewById(ResourceIds.ViewIds.temp_loading_tip);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }
}
