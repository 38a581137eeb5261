package com.jallalix.video.common.view.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/** The profile screen's toolbar: a Toolbar that leaves room for the status bar it is drawn under. */
public class CompatToolbar extends Toolbar {

    public CompatToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) setPadding(getPaddingLeft(), getResources().getDimensionPixelSize(id), getPaddingRight(), getPaddingBottom());
    }

    /** A height that it is not given holds the status bar's padding and, below it, its minimum height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getMeasuredHeight() < getPaddingTop() + getMinimumHeight()) {
            setMeasuredDimension(getMeasuredWidth(), getPaddingTop() + getMinimumHeight());
        }
    }
}
