/*
 * Builds one tab: a TextView in a frame that is sized for a LinearLayout parent, with an optional
 * background and its own click listener. A click on an unselected tab goes through
 * setSelected(true), which reports onTabSelected. A click on an already selected tab reports
 * onTabReselected instead. A direct setSelected(true) reports onTabSelected even when the tab was
 * already selected.
 */
package com.jallalix.video.presentation.search.view.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of TabLayout: a title in a frame. A click, or setSelected(true) from the pager, tells
 * the listener; setSelected(false) does not.
 */
public class TabView extends FrameLayout implements View.OnClickListener {

    public interface OnTabSelectListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }

    private final TextView textView;
    /**
     * The index reported to the listener; it is 0 until setPosition is called.
     */
    private int position;
    private OnTabSelectListener listener;

    public TabView(Context context, String title, int width, int height, int gravity, boolean bold, int backgroundRes, int radius) {
        super(context);
        textView = new TextView(context);
        textView.setText(title);
        textView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // A gravity of -1 centres the title in the frame.
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                gravity == -1 ? Gravity.CENTER : gravity));
        // A height of zero or less fills the parent's height.
        setLayoutParams(new LinearLayout.LayoutParams(width, height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        if (backgroundRes != 0) {
            setBackgroundResource(backgroundRes);
            // mutate() comes before the corner radius change, so the radius does not alter other
            // views sharing the same drawable state.
            if (radius > 0 && getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) getBackground().mutate()).setCornerRadius(radius);
            }
        }
        setOnClickListener(this);
    }

    public TextView getTextView() {
        return textView;
    }

    /** Size in pixels. */
    public void setTextSize(int size) {
        // The unit is pixels, not sp, so the size does not follow the user's font scale: 42 stays
        // 42 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTabPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setTextColorStateList(int colorRes) {
        // A state list lets the title colour follow selection, because setSelected on this frame
        // passes the selected state down to its child TextView.
        textView.setTextColor(getResources().getColorStateList(colorRes));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Deselection is never reported, and every call with true is reported, including a
        // repeated one.
        if (selected && listener != null) {
            listener.onTabSelected(this, position);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click on a selected tab falls through to setSelected(true), which
        // then has no one to tell.
        if (isSelected() && listener != null) {
            listener.onTabReselected(this, position);
        } else {
            setSelected(true);
        }
    }
}
