/*
 * Overlay that shows either a loading state or a failure message. Tapping anywhere on it reports
 * the current type to the retry listener. The child text and progress views are found in
 * onFinishInflate, so the view must come from an inflated layout that holds those ids. Every
 * setter that touches a child must run after inflation finishes.
 */
package com.tools.videobuild.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tools.videobuild.ResourceIds;

public class NetErrorView extends RelativeLayout {
    private TextView messageView;
    private ProgressBar progressBar;
    private OnRetryListener listener;

    /**
     * Stays 0 until showError or setType changes it. That value is passed to onRetry.
     */
    private int type = 0;

    public NetErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetErrorView(Context context) {
        this(context, null);
    }

    public NetErrorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are null until this point. Calling setMessage or setProgressVisible
        // earlier would throw.
        messageView = findViewById(ResourceIds.ViewIds.temp_net_tip);
        progressBar = findViewById(ResourceIds.ViewIds.progressBar);
        // The whole view is the click target, and the listener reads type at click time rather
        // than when the listener was set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry(type);
                }
            }
        });
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setOnLoadingListener(OnRetryListener listener) {
        this.listener = listener;
    }

    /**
     * 显示Loading
     */
    public void showLoading() {
        this.setVisibility(VISIBLE);
        // Using the String overload sets the loading text directly, without a resource lookup.
        setMessage("加载中，请稍后...");
        this.setProgressVisible(true);
    }

    /**
     * 显示错误
     */
    public void showError(String errstr) {
        this.setVisibility(VISIBLE);
        this.setProgressVisible(false);

        // errstr must not be null. A message containing "登录" shows the logged-out text and any
        // other message shows the retry text. Both branches set type 2.
        if(errstr.toString().contains("登录")) {
            setMessage("您已退出登录，请重新登录");
            setType(2);
        }else {
            setMessage("加载失败，点击重试！");
            setType(2);
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        this.setVisibility(GONE);
    }

    public interface OnRetryListener {
        /**
         * 点击视图时回调。
         */
        void onRetry(int type);
    }
}
