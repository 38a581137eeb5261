/*
 * A Toolbar that, on its first layout only, checks whether the window lays content out under the
 * status bar. If it does, the toolbar grows its own height by the status bar height and pads its
 * top by the same amount, so its content sits below the bar.
 */
package com.jalmelio.authlib.ui.common;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.appcompat.widget.Toolbar;

import com.jalmelio.authlib.util.StatusBarUtils;

public class CompatToolbarView extends Toolbar {

    /**
     * Set after the first onLayout pass, so the extra height and padding are added once rather
     * than on every relayout.
     */
    private boolean laidOut;

    public CompatToolbarView(Context context) { this(context, null); }
    public CompatToolbarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }
    public CompatToolbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (laidOut) { return; }

        // 内容延伸到状态栏下方时，为工具栏增加状态栏高度的顶部留白
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int visibility = getWindowSystemUiVisibility();
            // Both flags must be present; with only one of them the toolbar keeps its size and
            // padding.
            boolean shouldFitsStatusBar = (visibility & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE))
                    == (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            if (shouldFitsStatusBar) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight();
                getLayoutParams().height = getHeight() + statusBarHeight;
                // Left, right and bottom padding are reset to zero here, not kept.
                setPadding(0, statusBarHeight, 0, 0);
            }
        }

        laidOut = true;
    }

}
