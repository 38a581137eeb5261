/*
 * Wraps a NumberProgressBar and an optional message line in a ConstraintLayout. create inflates it
 * from video_process_progress_layout, attachToParent adds it to a parent and leaves it hidden, and
 * start or show reveals it. Progress arrives as a fraction and is scaled onto the bar's fixed 0 to
 * 100 range. The child views are looked up in onFinishInflate, so every other method needs the
 * layout to have been inflated outside edit mode first.
 */
package com.tencent.liteav.demo.common.widget;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.liteav.demo.R;

/**
 * description：数字进度Layout
 */
public class NumberProgressLayout extends ConstraintLayout {

	private NumberProgressBar mProgressBar;
	private TextView msgTv;

	public NumberProgressLayout(Context context) {
		super(context);
	}

	public NumberProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the children are never looked up, so both fields stay null.
		if(isInEditMode()){
			return;
		}
		mProgressBar = findViewById(R.id.pre_pro_progress_bar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		msgTv= findViewById(R.id.tv_msg);
		// The message stays hidden until setShowMsg receives non-empty text.
		msgTv.setVisibility(View.GONE);
	}

	/**
	 * 创建数字进度Layout
	 *
	 * @param context 上下文
	 * @return 数字进度Layout
	 */
	public static NumberProgressLayout create(Context context) {
		return (NumberProgressLayout) LayoutInflater.from(context).inflate(R.layout.video_process_progress_layout, null);
	}

	/**
	 * 将数字进度Layout添加到ViewGroup中
	 *
	 * @param parent 父布局
	 */
	public void attachToParent(ViewGroup parent) {
		parent.addView(this);
		hide();
	}

	/**
	 * 设置进度提示信息
	 *
	 * @param msg 提示信息
	 */
	public void setShowMsg(String msg) {
		// Null or empty text is ignored, so a message set earlier stays on screen.
		if(!TextUtils.isEmpty(msg)){
			msgTv.setVisibility(View.VISIBLE);
			msgTv.setText(msg);
		}
	}

	/**
	 * 显示数字进度
	 *
	 */
	public void start() {
		mProgressBar.setProgress(0);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置进度条进度
	 *
	 * @param progress 当前进度
	 */
	public void setProgress(float progress) {
		// Expects a fraction, so 0.42 becomes 42 on the 0 to 100 bar. The int cast truncates, so
		// 0.999 gives 99.
		mProgressBar.setProgress((int) (progress * 100));
	}

	/**
	 * 是否显示中
	 *
	 * @return true：显示 false:未显示
	 */
	public boolean isShowing() {
		return this.getVisibility() == VISIBLE;
	}

	/**
	 * 隐藏数字进度
	 *
	 */
	public void hide() {
		this.setVisibility(GONE);
	}

	/**
	 * 显示数字进度
	 *
	 */
	public void show() {
		this.setVisibility(VISIBLE);
	}
}
