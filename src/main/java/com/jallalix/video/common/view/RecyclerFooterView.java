/*
 * Footer row for a list that switches between a loading state, with a progress bar and the loading
 * text, and a message state, with the bar hidden and the given text.
 */
package com.jallalix.video.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaldator.video.R;

public class RecyclerFooterView extends LinearLayout {

    private String className = RecyclerFooterView.class.getName();
    private ProgressBar progressBar;
    private TextView statusText;
    private String loadingText = "加载中...";

    public RecyclerFooterView(Context context) {
        this(context, null);
    }

    public RecyclerFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The progress bar and status text are looked up once the children are inflated, and the
        // footer starts in the loading state.
        super.onFinishInflate();
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        showLoading();
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        statusText.setText(loadingText);
    }

    /**
     * Hides the progress bar; showLoading makes it visible again.
     */
    public void showMessage(final String errorMessage) {
        progressBar.setVisibility(GONE);
        statusText.setText(errorMessage);
    }

}
