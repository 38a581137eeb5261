/*
 * Gives an ImageView a press tint by setting a touch listener, which replaces any touch listener
 * set before.
 */
package com.tencent.liteav.demo.moxiuadd.blur;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ViewPressUtils {

    /** Darkens the image while it is pressed; the touch still goes on to the view. */
    public static void addTouchDark(final ImageView view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // A translucent black with SRC_ATOP tints only the image's visible pixels and
                    // leaves transparent areas alone.
                    view.setColorFilter(Color.argb(0x40, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    view.clearColorFilter();
                }
                // Returning false lets the view go on with its own handling, so clicks still fire.
                return false;
            }
        });
    }
}
