/*
 * Video viewer subclass that turns on movement with setMovable(true) from both constructors. After
 * the superclass has handled detaching from the window, it calls the inherited release2.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyranor.filterlibrary.edit.view.ScaleMoveVideoViewer;

public class MagicVideoView extends ScaleMoveVideoViewer {

    public MagicVideoView(Context context) {
        super(context);
        syncDisplayMatrix();
    }

    public MagicVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        syncDisplayMatrix();
    }

    void syncDisplayMatrix() {
        setMovable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release2();
    }
}
