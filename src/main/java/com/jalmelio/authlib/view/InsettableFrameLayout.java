/*
 * Frame layout that spreads window insets over its children. A child that implements Insettable
 * receives the insets itself; any other child has its margins shifted by the change in insets. The
 * layout stores the last insets it applied. It adds them to children as they are added and takes
 * them away as they are removed, so a child's margins carry the current insets only once.
 * Per-child XML attributes can exclude a child entirely, or only its top or bottom margin.
 */
package com.jalmelio.authlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalmelio.authlib.AuthResource;

public class InsettableFrameLayout extends FrameLayout implements ViewGroup.OnHierarchyChangeListener, Insettable {
    protected Rect insets = new Rect();

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        // Converts foreign params into this class's LayoutParams so that applyInsets can cast
        // them.
        return createLayoutParams(params);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(this);
    }

    /**
     * Works on deltas: margins grow by newInsets minus oldInsets. For example, a top inset going
     * from 0 to 60 adds 60 to topMargin, and going back to 0 removes it. Insettable children get
     * the new insets whole instead.
     */
    public void applyInsets(View view, Rect newInsets, Rect oldInsets) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (view instanceof Insettable) {
            Insettable ins = (Insettable) view;
            ins.setInsets(newInsets);
        } else if (!lp.ignoreInsets) {
            if (!lp.ignoreTopInsets) {
                lp.topMargin += newInsets.top - oldInsets.top;
            }
            lp.leftMargin += newInsets.left - oldInsets.left;
            lp.rightMargin += newInsets.right - oldInsets.right;
            if (!lp.ignoreBottomInsets) {
                lp.bottomMargin += newInsets.bottom - oldInsets.bottom;
            }
        }
        // Setting the params again requests a new layout, so the shifted margins take effect.
        view.setLayoutParams(lp);
    }

    @Override
    public void setInsets(Rect insets) {
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            // Children are updated before this.insets is overwritten, because applyInsets needs
            // the old values to compute the deltas.
            applyInsets(child, insets, this.insets);
        }
        this.insets.set(insets);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // A new child has no insets in its margins yet, so it receives the full current insets as
        // the delta.
        applyInsets(child, insets, new Rect());
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Subtracts the current insets so a removed child gets back its own margins.
        applyInsets(child, new Rect(), insets);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        /**
         * Read from XML. ignoreInsets skips all margin changes; the other two skip only the top or
         * the bottom margin.
         */
        boolean ignoreInsets = false;
        boolean ignoreTopInsets = false;
        boolean ignoreBottomInsets = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, AuthResource.styleable.InsettableFrameLayout_Layout);
            ignoreInsets = a.getBoolean(AuthResource.styleable
                    .InsettableFrameLayout_Layout_layout_ignoreInsets, false);
            ignoreTopInsets = a.getBoolean(AuthResource.styleable
                            .InsettableFrameLayout_Layout_layout_ignoreTopInsets, false);
            ignoreBottomInsets = a.getBoolean(AuthResource.styleable
                            .InsettableFrameLayout_Layout_layout_ignoreBottomInsets, false);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }

}
