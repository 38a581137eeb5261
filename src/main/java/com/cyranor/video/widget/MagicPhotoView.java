/*
 * A ScaleMoveImageViewer that both constructors make movable, and that frees its bitmap through
 * recycleBitmap once it leaves the window.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyranor.filterlibrary.edit.view.ScaleMoveImageViewer;

public class MagicPhotoView extends ScaleMoveImageViewer {

    public MagicPhotoView(Context context) {
        super(context);
        initMovable();
    }

    public MagicPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMovable();
    }

    void initMovable() {
        setMovable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap();
    }
}
