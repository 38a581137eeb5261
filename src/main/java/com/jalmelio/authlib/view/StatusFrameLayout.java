/*
 * Frame layout that tracks the window's top and bottom insets and the soft keyboard, and reports
 * both to one StatusSizeListener. Insets arrive through fitSystemWindows and are kept as running
 * totals; a listener set after they arrive gets the current totals at once. On every measure pass
 * it swaps in a fresh global-layout listener. That listener works out the keyboard height from the
 * decor view's visible frame and root height. When the height is large enough it stores it in
 * preferences, then calls the shown or hidden callback.
 */
package com.jalmelio.authlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StatusFrameLayout extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Must be an Activity, because the layout callback casts it to reach the window.
     */
    Context context;
    StatusSizeListener sizeListener;
    protected Rect insets = new Rect();
    /**
     * Last keyboard height seen, kept so the callbacks fire only when the height changes.
     */
    private int keyboardHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Running totals reported to the listener. They start at 0 and change only by deltas in
     * updateInsets.
     */
    int topInset = 0;
    int bottomInset = 0;

    public StatusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        setOnHierarchyChangeListener(this);
    }

    public void updateInsets(Rect newInsets, Rect oldInsets) {
        // The totals are changed by deltas rather than set. Adding or removing a child leaves
        // them as they are.
        topInset += newInsets.top - oldInsets.top;
        bottomInset += newInsets.bottom - oldInsets.bottom;
        if (sizeListener != null) {
            sizeListener.onInsetsChanged(topInset, bottomInset);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setInsets(insets);
        // Passes the insets on to the superclass, so the default handling still runs and decides
        // the return value.
        return super.fitSystemWindows(insets);
    }

    public void setInsets(Rect insets) {
        updateInsets(insets, this.insets);
        this.insets.set(insets);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Passing the same Rect as new and old gives a zero delta, so this only re-sends the
        // current totals to the listener.
        updateInsets(insets, insets);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        updateInsets(insets, insets);
    }

    public void setStatusSizeListem(StatusSizeListener listener) {
        sizeListener = listener;

        // Sends the stored totals right away, so a listener set after the first inset pass still
        // gets them. If both totals are 0, nothing is sent.
        if (topInset > 0 || bottomInset > 0) {
            if (sizeListener != null) {
                sizeListener.onInsetsChanged(topInset, bottomInset);
            }
        }
    }

    public interface StatusSizeListener {
        void onInsetsChanged(int top, int bottom);

        void onKeyboardShown(int rootHeight, int keyboardHeight);

        void onKeyboardHidden();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Removes the previous listener before adding a new one, so repeated measure passes leave
        // only one registered.
        if (globalLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int rootHeight = ((Activity) context).getWindow().getDecorView()
                        .getRootView().getHeight();
                // Keyboard height is the root height minus the bottom of the visible frame. For
                // example, a 2000px root with a visible bottom of 1200 gives 800. An unchanged
                // value returns early.
                if (keyboardHeight == rootHeight - r.bottom)
                    return;

                keyboardHeight = rootHeight - r.bottom;

                // A height of 300px or more counts as a shown keyboard and is stored under "size"
                // in the "in_put" preferences. Smaller values, including 0, count as hidden.
                if (keyboardHeight >= 300) {
                    final SharedPreferences sp = context.getSharedPreferences("in_put", Context.MODE_PRIVATE);
                    SharedPreferences.Editor et = sp.edit();
                    et.putInt("size", keyboardHeight);
                    et.commit();
                    if (sizeListener != null) {
                        sizeListener.onKeyboardShown(rootHeight, keyboardHeight);
                    }
                } else {
                    if (sizeListener != null) {
                        sizeListener.onKeyboardHidden();
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
