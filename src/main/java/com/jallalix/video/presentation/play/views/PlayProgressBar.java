/*
 * Progress bar whose secondary progress creeps toward a target one step at a time instead of
 * jumping. Each setSecondProgress call starts a background thread that, under a shared lock,
 * raises currentSecondProgress by 1 per step and posts a message so the handler updates the view
 * on the thread that created it. Once the secondary value reaches 100 the bar is hidden.
 */
package com.jallalix.video.presentation.play.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 视频播放器进度条，第二进度可以随时间缓慢往前，使其看起来更流畅一点
 */
public class PlayProgressBar extends ProgressBar {
    private int progress = 0;
    /**
     * Volatile because stepping threads write these values while the handler reads them on the UI
     * thread.
     */
    private volatile int targetProgress = 0, currentSecondProgress = 0;
    /**
     * Serializes stepping threads: a later call waits for the running one and then continues
     * toward the newest target.
     */
    private final Object stepLock = new Object();
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the view.
     */
    private ProgressHandler handler = new ProgressHandler();

    class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Reaching 100 hides the bar; below that it stays visible and shows the
                    // current secondary value.
                    if (currentSecondProgress >= 100) {
                        PlayProgressBar.this.setVisibility(View.GONE);
                    } else {
                        PlayProgressBar.this.setVisibility(View.VISIBLE);
                        PlayProgressBar.this.setSecondaryProgress(currentSecondProgress);
                    }
                    break;
            }
        }
    }

    public PlayProgressBar(Context context) {
        this(context, null);
    }

    public PlayProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSecondProgress(int p) {
        this.targetProgress = p;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (stepLock) {
                    // Steps by 1 until the target; a target at or below the current value does
                    // nothing, so the secondary progress never moves back.
                    while (targetProgress > currentSecondProgress) {
                        currentSecondProgress++;
                        try {
                            // The pause shrinks as the target grows: target 100 gives 10 ms per
                            // step, target 50 gives 60 ms.
                            Thread.sleep(110 - targetProgress);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The view is changed only from the handler, since a background thread
                        // must not touch it directly.
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }
}
