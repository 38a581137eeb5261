/*
 * Stand-in for the short-video SDK's camera preview view (com.tencent.rtmp.ui, closed LiteAV UGC
 * SDK): a plain frame; nothing renders into it.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private boolean hardwareDecode;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }
}
