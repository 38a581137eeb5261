/*
 * Stand-in for the closed SwipeBackLayout library's activity base (com.poxiao.video.finish.view),
 * which no registry serves: an AppCompatActivity whose content sits in a SwipeBackLayout, so an
 * edge swipe finishes it.
 */
package com.poxiao.video.finish.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.poxiao.video.finish.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnabled(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    /** Whether the window may be swiped away. */
    public void setupWindow(boolean swipeBack) {
        setSwipeBackEnabled(swipeBack);
    }

    public void setSwipeEdgeWidth(int width) {
        swipeBackLayout.setEdgeSize(width);
    }
}
