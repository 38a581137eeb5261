package com.tencent.liteav.demo.common;

import android.view.View;

/**
 * Passes a click on to its listener unless it comes within 500 ms of the last one passed.
 */
public class OnCheckFastClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;

    public interface OnClickListener {
        void onCheckClick(View view);
    }

    private final OnClickListener listener;
    private long lastClickTime;

    public OnCheckFastClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        listener.onCheckClick(v);
    }
}
