/*
 * A LinearLayout that switches between a progress bar and a message text. In the error state its
 * whole area becomes a one-shot retry button that calls the listener registered through the
 * ChildViewHost interface.
 */
package com.jalmelio.authlib.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalmelio.authlib.R;

public class NetErrAndLoadView extends LinearLayout implements UiCallbacks.ChildViewHost {
    private ProgressBar progressBar;
    private TextView textView;
    private UiCallbacks.RetryListener childViewListener;

    public NetErrAndLoadView(Context context) { this(context, null); }
    public NetErrAndLoadView(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
    /**
     * The children are looked up only after inflation, so showLoading and showError must not run
     * before this.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    public void showError(String text) {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        // The listener removes itself after firing, so one tap sends one retry with direction 0
        // until showError installs it again.
        setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                childViewListener.onRetry(0);
                setOnClickListener(null);
            }
        });
    }

    @Override public void setChildState(int state) {}
    @Override
    public void setOnChildViewListener(UiCallbacks.RetryListener listener) {
        childViewListener = listener;
    }
}
