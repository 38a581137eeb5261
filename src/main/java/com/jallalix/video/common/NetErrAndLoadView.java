/*
 * Shows a placeholder with either a spinner or an error image with a message, in place of a
 * screen's content while it loads or after it fails. showError makes the whole view clickable so a
 * tap calls the registered listener's switchState(0); in ChannelActivity that goes back to the
 * loading state and asks the content controller to start over. The three child views come from the
 * layout in onFinishInflate, so they are null before inflation finishes.
 */
package com.jallalix.video.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallalix.video.common.contract.ChildViewContract;
import com.zaldator.video.R;

/**
 *
 * 加载或错误视图
 */
public class NetErrAndLoadView extends LinearLayout implements ChildViewContract.ChildViewController {

    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView messageView;

    private ChildViewContract.ChildViewListener listener;

    public NetErrAndLoadView(Context context) {
        this(context, null);
    }

    public NetErrAndLoadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.textView);
        imageView = findViewById(R.id.imageView);
    }

    @Override
    public void onStateChanged(int reason) {

    }

    /**
     * Only the progress bar stays visible; the message and image are removed from layout.
     */
    public void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Takes a drawable resource id; the image is shown only once showError makes it visible.
     */
    public void setErrorImage(int i){
        imageView.setImageResource (i);
    }

    public void showError(final @Nullable String message){
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        // Each call replaces the previous click listener; a tap while no listener is registered
        // does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 is the reset-to-loading state in ChannelActivity.updateState.
                if(listener!= null )listener.switchState(0);
            }
        });
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener n) {
        listener = n;
    }
}
