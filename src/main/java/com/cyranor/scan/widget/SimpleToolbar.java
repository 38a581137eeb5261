/*
 * Toolbar that provides click hooks for the left, middle and right title views and sets the middle
 * title text. The three clickable views are looked up once in onFinishInflate, so the toolbar must
 * be inflated from a layout containing those ids before any click setter runs. The title text view
 * is looked up again on each setMiddleTitle call.
 */
package com.cyranor.scan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cyranor.scan.R2;

public class SimpleToolbar extends Toolbar {

    // 左侧按键
    private View leftTitleView;
    // 中间按键
    private LinearLayout middleTitleLayout;
    // 右侧按键
    private View rightTitleView;

    /**
     * Constructors chain down, passing null attributes and a default style of 0.
     */
    public SimpleToolbar(Context context) {
        this(context, null);
    }

    public SimpleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftTitleView = findViewById(R2.id.txt_left_title);
        middleTitleLayout = findViewById(R2.id.ll_main_title);
        rightTitleView = findViewById(R2.id.txt_right_title);
    }

    public void setLeftTitleClickListener(View.OnClickListener listener) {
        leftTitleView.setOnClickListener(listener);
    }

    public void setMiddleTitle(String title) {
        TextView textView = findViewById(R2.id.txt_main_title);
        textView.setText(title);
    }

    public void setRightTitleClickListener(View.OnClickListener listener) {
        rightTitleView.setOnClickListener(listener);
    }

    public void setMidleTitleClickListener(View.OnClickListener listener) {
        middleTitleLayout.setOnClickListener(listener);
    }
}
