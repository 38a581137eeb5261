/*
 * Holds a NumberProgressBar with range 0 to 100, found in onFinishInflate, and shows, hides and
 * sets its integer progress. forceStop hides the view and resets progress to 0.
 */
package com.tencent.liteav.demo.common.widget;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;

import com.tencent.liteav.demo.R;

/**
 * 视频编辑SDK进度View
 */
public class VideoProcessProgressLayout extends ConstraintLayout {

	private NumberProgressBar mPbLoading;

	public VideoProcessProgressLayout(Context context) {
		super(context);
	}

	public VideoProcessProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoProcessProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		init();
	}

	private void init() {
		mPbLoading = findViewById(R.id.pb_loading);
		mPbLoading.setMax(100);
		mPbLoading.setProgress(0);
	}

	/**
	 * 设置进度条
	 * @param progress 目前进度
	 */
	public void setProgress(int progress){
		// The bar is found only after inflation outside edit mode; until then progress updates are
		// dropped.
		if (mPbLoading == null) {
			return;
		}
		mPbLoading.setProgress(progress);
	}

	/**
	 * 隐藏进度条View
	 */
	public void hide(){
		this.setVisibility(GONE);
	}

	/**
	 * 显示进度条View
	 */
	public void show(){
		this.setVisibility(VISIBLE);
	}

	/**
	 * 强制结束进度条
	 */
	public void forceStop(){
		// Hiding first means the reset to 0 happens while the view is already gone.
		hide();
		setProgress(0);
	}
}
