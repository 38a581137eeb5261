/*
 * Base screen for the auth UI. It wires an optional toolbar's navigation button to close the
 * screen, and switches between a loading/error view and a content view once both are bound. It
 * also reports page start and end to analytics around resume and pause. Subclasses set their
 * layout before calling onCreate, bind the two views, then drive state through showState or
 * updateState. Retry events from the bound views come back through onRetry into the same state
 * switch.
 */
package com.jalmelio.authlib.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;
import com.jalmelio.authlib.ui.common.UiCallbacks.ChildViewHost;
import com.jalmelio.authlib.ui.common.UiCallbacks.RetryListener;
import com.poxiao.video.finish.view.SwipeBackActivity;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.util.Map;

public class BaseActivity extends SwipeBackActivity implements ChildViewHost, RetryListener {
	private Toolbar toolbar;
	protected String pagePath;
	protected Map<String,String> pageParams;
	private NetErrAndLoadView netErrView;
	private View contentView;
	private ChildViewHost stateView;
	private RetryListener childViewListener;
	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}
	/**
	 * Returns a fresh builder preset with the jalmelio scheme and auth authority, so callers only
	 * append the path and query parameters.
	 */
	public static Uri.Builder newUriBuilder(){
		return new Uri.Builder().scheme("jalmelio").authority("auth");
	}
	public void showToast(String text){
		Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the toolbar is found only if the subclass called
		// setContentView first. Layouts without a Toolbar under this id leave toolbar null, and no
		// back handler is set.
		View actionBarView = findViewById(AuthResource.id.toolbar);
		if(actionBarView!=null && actionBarView instanceof Toolbar){
			toolbar = (Toolbar) actionBarView;
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	protected void bindNetErrView(NetErrAndLoadView netErrView) {
		this.netErrView = netErrView;
		// This activity is the error view's RetryListener, so retries reported by that view land
		// in onRetry.
		this.netErrView.setOnChildViewListener(this);
	}
	protected void bindContentView(View contentView, ChildViewHost stateView) {
		this.contentView = contentView;
		this.stateView = stateView;
		// stateView is dereferenced at once, so it must be non-null; both this and bindNetErrView
		// must run before updateState has any effect.
		this.stateView.setOnChildViewListener(this);
	}
	@Override
	public void setChildState(int state) {

	}

	@Override
	public void setOnChildViewListener(RetryListener listener) {
		this.childViewListener = listener;
	}
	@Override
	public void onRetry(int code) {
		// The retry code goes straight into the state switch, so a view retrying with 0 puts the
		// screen back into loading.
		showState(code,null);
	}
	public void showState(int state,String data){
		updateState(state,data,null);
	}
	public void updateState(int state,String data,View view) {
		// Until both views are bound, every state change is silently ignored.
		if(contentView==null || netErrView==null){
			return;
		}
		// 0: loading, 1: content shown, 2: error with message
		switch (state){
			case 0:
				netErrView.setVisibility(View.VISIBLE);
				netErrView.showLoading();
				contentView.setVisibility(View.GONE);
				// Only the loading state is forwarded to stateView; the error and content states
				// leave it as it is.
				stateView.setChildState(0);
				break;
			case 2:
				netErrView.setVisibility(View.VISIBLE);
				netErrView.showError(data);
				contentView.setVisibility(View.GONE);
				break;
			case 1:
				netErrView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}
	@Override
	public void onResume() {
		// Page timing is reported only when a subclass set a non-empty path. The activity-level
		// analytics call runs regardless, and both run before the superclass hook.
		if(!TextUtils.isEmpty(this.pagePath)){
			AnalyticsHelper.onPageStart(this.pagePath,this.pageParams);
		}
		AnalyticsHelper.onActivityResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		if(!TextUtils.isEmpty(this.pagePath)){
			AnalyticsHelper.onPageEnd(this.pagePath,this.pageParams);
		}
		AnalyticsHelper.onActivityPause(this);
		super.onPause();
	}
}
