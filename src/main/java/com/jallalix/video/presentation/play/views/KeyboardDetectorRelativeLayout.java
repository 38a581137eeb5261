/*
 * Detects the soft keyboard by comparing the root view height with the bottom of the window's
 * visible frame on every global layout. A difference of 300 or more is reported to the
 * KeyboardListener as shown, with the height also saved to SharedPreferences; a smaller one is
 * reported as hidden. The layout listener is registered once, on the first onMeasure, and the
 * context must be an Activity because the window is read through that cast.
 */
package com.jallalix.video.presentation.play.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 键盘显示隐藏检测控件，基本原理就是通过可见区域的高度与界面总高度的差别即可判别
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {
    /**
     * May be null; each callback checks it first.
     */
    private KeyboardListener listener;
    /**
     * Last measured height; only a changed value triggers a callback, and it starts at 0.
     */
    private int keyboardHeight = 0;
    /**
     * Keeps repeated onMeasure calls from registering more than one layout listener.
     */
    private boolean layoutListenerAdded = false;
    Context context;


    public KeyboardDetectorRelativeLayout(Context context) {
        this(context, null);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//当前视图树中全局布局发生改变或者某个视图的可视状态发生改变时，所要调用的回调函数的接口类
            @Override
            public void onGlobalLayout() {

                Rect currrentDisplayRect = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(currrentDisplayRect);
                int screenHeight = ((Activity) context).getWindow().getDecorView().getRootView().getHeight();

                // Example: root height 1920 with visible bottom 1100 gives 820; with the keyboard
                // closed the bottom is near the root height and the result is small.
                int keyboard1Height = screenHeight - currrentDisplayRect.bottom;

                // Repeated layouts with the same height return early, so listeners fire only on a
                // change.
                if (keyboardHeight == keyboard1Height) {
                    return;
                } else {
                    keyboardHeight = keyboard1Height;
                }
                // At 300 or more the height is written under key "size" in the "in_put"
                // preferences with commit, which writes synchronously, then reported as shown;
                // below 300 it is reported as hidden.
                if (keyboardHeight >= 300) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("in_put", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("size", keyboardHeight);
                    editor.commit();
                    if (listener != null) {
                        listener.onKeyboardShown(keyboardHeight);
                    }
                } else {
                    if (listener != null) {
                        listener.onKeyboardHidden();
                    }
                }
            }
        });
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSoftKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown(int keyboardHeight);
    }

}
