/*
 * Root frame that takes window insets and passes them to its children through its parent class. It
 * reports the top and bottom insets to an optional listener. After the children are drawn, it
 * paints a gradient drawable over the inset areas. The top band is drawn only after
 * setDrawStatus(true); the bottom band is drawn whenever there is a bottom inset.
 */
package com.jalmelio.authlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalmelio.authlib.AuthResource;

public class FrameRootView extends InsettableFrameLayout {

    Drawable gradient;
    StatusFrameLayout.StatusSizeListener statusSizeListener;

    boolean drawStatus = false;

    public FrameRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setInsets(insets);
        if (statusSizeListener != null) {
            statusSizeListener.onInsetsChanged(insets.top, insets.bottom);
        }
        // Returning true consumes the insets, so they are not handed further down the hierarchy.
        return true;
    }

    public void setDrawStatus(boolean draw) {
        drawStatus = draw;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (gradient == null) {
            // The drawable is loaded once, on the first size change, so dispatchDraw draws no
            // gradient before the first layout.
            gradient = getResources().getDrawable(AuthResource.drawable.jianbian);
        }
    }

    public void setStatusSizeListem(StatusFrameLayout.StatusSizeListener listener) {
        statusSizeListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawStatus && gradient != null && insets.top > 0) {
            // The band is 1.5 times the top inset: a 48px inset gives a 72px band, so the gradient
            // reaches past the status area.
            gradient.setBounds(0, 0, getWidth(), insets.top + insets.top / 2);
            gradient.draw(canvas);
        }

        if (gradient != null && insets.bottom > 0) {
            gradient.setBounds(0, 0, getWidth(), insets.bottom);
            canvas.save();
            canvas.translate(0, getHeight() - insets.bottom);
            // Flips the same drawable around the centre of the bottom band, so its gradient runs
            // the opposite way from the top band.
            canvas.rotate(180, getWidth() / 2, insets.bottom / 2);
            gradient.draw(canvas);
            canvas.restore();
        }
    }

}
