package com.jallalix.video.presentation.play.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The like icon; beat() shows it, swells it, lets it fall back like a heartbeat and hides it. */
public class HeartbeatView extends AppCompatImageView {

    public HeartbeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void beat() {
        animate().cancel();
        setVisibility(VISIBLE);
        setScaleX(1f);
        setScaleY(1f);
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                });
            }
        });
    }
}
