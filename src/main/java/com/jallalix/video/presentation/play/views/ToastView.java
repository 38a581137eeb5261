/*
 * Overlay that appears on show and hides itself 2000 ms later through a Handler message, or at
 * once on hide. Removing pending messages first makes a repeated show restart the 2000 ms wait
 * instead of hiding early.
 */
package com.jallalix.video.presentation.play.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ToastView extends RelativeLayout {
    private HideHandler handler = new HideHandler();

    public ToastView(Context context) {
        this(context, null);
    }
    public ToastView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ToastView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void show(){
        this.setVisibility(VISIBLE);
        // Drops any pending hide so the delay counts from this latest call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    public void hide(){
        // Cancels the pending hide so a later show is not cut short by an old message.
        handler.removeMessages(1);
        this.setVisibility(GONE);
    }

    class HideHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message received hides the view.
            ToastView.this.setVisibility(GONE);
        }
    }
}
