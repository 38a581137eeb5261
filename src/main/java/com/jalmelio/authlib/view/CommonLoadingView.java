/*
 * Shows a loading state inside a layout. After inflation it finds a progress text, a progress bar
 * and a tip image by id. showLoading, hideLoading and showNetError then switch their visibility
 * and text. A click anywhere on the view calls the listener's onRetry, but only while no load is
 * running.
 */
package com.jalmelio.authlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalmelio.authlib.AuthResource;

public class CommonLoadingView extends RelativeLayout {

    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView tipImage;
    /**
     * Set to true by showLoading and to false by hideLoading. The click handler reads it to block
     * retries while a load is running.
     */
    private boolean loading;
    private OnLoadingListener loadingListener;

    public CommonLoadingView(Context context) {
        this(context,null);
    }

    public CommonLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommonLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views come from inflated XML, so they are looked up here rather than in a
        // constructor. Calling showLoading or the other methods before inflation finishes would
        // use null fields.
        progressText = findViewById(AuthResource.id.common_tv_progress);
        progressBar = findViewById(AuthResource.id.common_progressBar);
        tipImage = findViewById(AuthResource.id.common_loading_img_tip);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading&&loadingListener!=null){
                    loadingListener.onRetry();
                }
            }
        });
    }

    /**
     * 显示加载
     */
    public void showLoading(){
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(AuthResource.string.common_loading_view_loading_tip);
        // Hides any earlier network-error image so it does not show under the spinner.
        tipImage.setVisibility(View.GONE);
    }

    /**
     * 隐藏加载
     */
    public void hideLoading(){
        loading = false;
        // Only the bar is hidden; the text and the tip image keep their state. So hideLoading
        // followed by showNetError shows the error image with the last text.
        progressBar.setVisibility(View.GONE);
    }

    public void setText(String text){
        progressText.setText(text);
    }

    public void setText(int textId){
        progressText.setText(textId);
    }

    /**
     * 设置加载监听
     * @param listener
     */
    public void setOnLoadingListener(OnLoadingListener listener){
        loadingListener = listener;
    }

    /**
     * 显示网络错误
     */
    public void showNetError(){
        tipImage.setImageResource(AuthResource.drawable.common_neterror_tip);
        tipImage.setVisibility(View.VISIBLE);
    }

    public interface OnLoadingListener{

        void onRetry();
    }
}
