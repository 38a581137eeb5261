/*
 * Base fragment that reports page start and page end to AnalyticsHelper and switches between a
 * content view and a loading/error view. Visibility is reported from onResume, onPause and
 * setUserVisibleHint, but only when a page URL is set, and each report uses that URL and the
 * params. createView inflates a layout and wires the views with ids netErrAndLoad and mainView.
 * updateState then toggles those two views, and it does nothing until both are wired.
 */
package com.jallalix.video.common.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalmelio.netlib.api.ApiException;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.contract.ChildViewContract.ChildViewController;
import com.jallalix.video.common.contract.ChildViewContract.ChildViewListener;
import com.zaldator.video.R;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements ChildViewController, ChildViewListener {
    private static String TAG = "com.jallalix.video.common.fragment.BaseFragment";
    /**
     * Analytics page key; while it is empty, no visibility events are sent.
     */
    protected String pageUrl;
    protected Map<String, String> params;

    private View contentView;
    private ChildViewListener childViewListener;
    private ChildViewController childView;
    private NetErrAndLoadView netErrView;

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void onResume() {
        // On resume, a page start is reported only when the user can see the fragment, so hidden
        // pager tabs send nothing.
        if (getUserVisibleHint()) {
            reportVisibility(true, false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (getUserVisibleHint()) {
            reportVisibility(false, false);
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes are reported only while the fragment is resumed. Before that, onResume does
        // the reporting, so only one start is sent.
        if (isResumed()) {
            reportVisibility(isVisibleToUser, true);
        }
    }

    public void reportVisibility(boolean isVisibleToUser, boolean onFragmentCallback) {
        if(TextUtils.isEmpty(pageUrl)) return;
        if (isVisibleToUser) {
            AnalyticsHelper.onPageStart(pageUrl, params);
        } else {
            AnalyticsHelper.onPageEnd(pageUrl, params);
        }
    }

    public void reload() {}

    protected void initNetErrView(NetErrAndLoadView netErrView) {
        this.netErrView = netErrView;
        netErrView.setOnChildViewListener(this);
    }

    protected void initContentView(View contentView, ChildViewController childView) {
        this.contentView = contentView;
        this.childView = childView;
        this.childView.setOnChildViewListener(this);
    }

    @Override
    public void switchState(int state) {
        // No object is passed, so state 2 shows a null message and state 3 shows the fixed text.
        updateState(state, null);
    }

    // 0 加载中, 1 成功, 2 无数据, 3 网络错误
    @Override
    public void updateState(int state, Object obj) {
        if (contentView == null || netErrView == null) {
            return;
        }
        switch (state) {
            case 0:
                netErrView.showLoading();
                netErrView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                // Only the loading state notifies the child controller.
                childView.onStateChanged(0);
                break;
            case 1:
                netErrView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            case 2:
                contentView.setVisibility(View.GONE);
                netErrView.setVisibility(View.VISIBLE);
                netErrView.setErrorImage(R.mipmap.px_no_video_data_image);
                // obj must be a String or null here, or the cast throws.
                netErrView.showError((String) obj);
                break;
            case 3:
                contentView.setVisibility(View.GONE);
                netErrView.setVisibility(View.VISIBLE);
                netErrView.setErrorImage(R.mipmap.px_no_net_data_image);
                String msg = null;
                // A Throwable is turned into a user message through ApiException. Anything else,
                // including the null from switchState, shows a fixed network-error text.
                if (obj instanceof Throwable) {
                    msg = new ApiException((Throwable) obj, getContext()).getMessage();
                }else{
                    msg = "网络错误";
                }
                netErrView.showError(msg);
                break;
        }
    }

    protected View createView(int layoutResId, LayoutInflater inflater, ViewGroup parent){
        // Inflated without attaching, because the root that onCreateView returns is attached by
        // the fragment system.
        View rootView = inflater.inflate(layoutResId, parent, false);
        View netErrView = rootView.findViewById(R.id.netErrAndLoad);
        if (netErrView != null && netErrView instanceof NetErrAndLoadView) {
            Log.i("pww", "======BaseFragment=====a=");
            initNetErrView((NetErrAndLoadView) netErrView);
        }
        View mainView = rootView.findViewById(R.id.mainView);
        if (mainView != null) {
            // A mainView that is itself a ChildViewController gets this fragment as its listener.
            // Otherwise the fragment acts as the controller and registers itself.
            if (mainView instanceof ChildViewController) {
                Log.i("pww", "======BaseFragment=====b=");
                initContentView(mainView, (ChildViewController) mainView);
            } else {
                Log.i("pww", "======BaseFragment=====c=");
                initContentView(mainView, this);
            }
        }
        return rootView;
    }

    /**
     * Does nothing by default; subclasses may react to the state 0 that updateState sends.
     */
    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void setOnChildViewListener(ChildViewListener childViewListener) {
        Log.i("pww", "======BaseFragment=====d=========");
        this.childViewListener = childViewListener;
    }

}
