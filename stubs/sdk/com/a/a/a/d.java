/*
 * Stand-in for an unidentified obfuscated helper library (com.a.a.a, closed, no registry serves
 * it): a(activity, listener) reports the soft keyboard opening and closing, from the change of the
 * window's visible height.
 */
package com.a.a.a;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class d {
    public interface a {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void a(Activity activity, final a listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (lastHeight != 0 && height != lastHeight) {
                    if (lastHeight - height > 200) {
                        listener.keyBoardShow(lastHeight - height);
                    } else if (height - lastHeight > 200) {
                        listener.keyBoardHide(height - lastHeight);
                    }
                }
                lastHeight = height;
            }
        });
    }
}
