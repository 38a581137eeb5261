/*
 * Maps a profile URI to a concrete fragment and gives its subclasses shared plumbing. That
 * plumbing is a back-arrow toolbar, visibility callbacks derived from the resume state and the
 * user-visible hint, and a three-state switch between a loading/error view and a content view.
 * Subclasses call bindLoadView and bindContentView while building their views. After that,
 * showState or a retry from either bound view decides which one is visible. A retry with button
 * index n is forwarded unchanged as state n, so the bound views and this fragment share one
 * numbering.
 */
package com.jalmelio.authlib.ui.profile;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;
import com.jalmelio.authlib.ui.common.UiCallbacks.ChildViewHost;
import com.jalmelio.authlib.ui.common.UiCallbacks.RetryListener;

public class ProfileBaseFragment extends Fragment implements ChildViewHost, RetryListener {
    private static String TAG = "com.jalmelio.authlib.ui.profile.ProfileBaseFragment";
    private RetryListener childViewListener;
    private View contentView;
    private NetErrAndLoadView loadView;
    private ChildViewHost stateView;
    protected String path;

    /**
     * The leading slash is dropped before matching, so "/profile/webview/" matches
     * "profile/webview/" exactly, trailing slash included. Query parameters are left for each
     * subclass's newInstance to read. A null or empty path, or a path that matches none of the
     * four routes, yields a plain ProfileBaseFragment.
     */
    public static ProfileBaseFragment getInstance(Uri uri) {
        String path = uri.getPath();
        if (path == null || path.length() < 1) return new ProfileBaseFragment();
        path = path.substring(1);
        Log.d(TAG, "getInstance Uri:" + uri.toString());
        if ("profile/editor/password/".equals(path)) {
            return ProfilePasswordFragment.newInstance(uri);
        } else if ("profile/editor/slogan/".equals(path)) {
            return ProfileSloganFragment.newInstance(uri);
        } else if ("profile/editor/nickname/".equals(path)) {
            return ProfileNicknameFragment.newInstance(uri);
        } else if ("profile/webview/".equals(path)) {
            return ProfileWebFragment.newInstance(uri);
        }
        return new ProfileBaseFragment();
    }

    public void setPath(String p) {
        this.path = p;
    }

    /**
     * onResume and onPause report only when the hint says visible, and setUserVisibleHint reports
     * only once resumed, so a change is reported by whichever event comes second. The second
     * argument is true only on the hint-driven path.
     */
    @Override
    public void onResume() {
        if (getUserVisibleHint()) {
            onVisibilityChanged(true, false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (getUserVisibleHint()) {
            onVisibilityChanged(false, false);
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            onVisibilityChanged(isVisibleToUser, true);
        }
    }

    public void onVisibilityChanged(boolean visible, boolean isInit) {
        Log.d(TAG, "onVisibilityChangedToUser:" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
    }

    /**
     * Registers this fragment as the load view's retry listener, so a retry tapped there returns
     * through onRetry.
     */
    protected void bindLoadView(NetErrAndLoadView loadView) {
        this.loadView = loadView;
        this.loadView.setOnChildViewListener(this);
    }

    /**
     * The state view must be non-null; it receives this fragment as listener and gets
     * setChildState(0) every time state 0 is shown.
     */
    protected void bindContentView(View contentView, ChildViewHost stateView) {
        this.contentView = contentView;
        this.stateView = stateView;
        this.stateView.setOnChildViewListener(this);
    }

    @Override
    public void onRetry(int btnIndex) {
        showState(btnIndex, null);
    }

    public void showState(int state, String errMsg) {
        showStateWithView(state, errMsg, null);
    }

    /**
     * Returns without effect until both bindLoadView and bindContentView have run. State 0 shows
     * the spinner over hidden content and tells the state view to start loading. State 1 shows the
     * content, and state 2 hides it and shows errMsg in the load view. Any other value changes
     * nothing, and errView is not read.
     */
    public void showStateWithView(int state, String errMsg, final View errView) {
        if (this.contentView == null || this.loadView == null) {
            return;
        }
        switch (state) {
            case 0:
                this.loadView.showLoading();
                this.loadView.setVisibility(View.VISIBLE);
                this.contentView.setVisibility(View.GONE);
                this.stateView.setChildState(0);
                break;
            case 1:
                this.loadView.setVisibility(View.GONE);
                this.contentView.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.contentView.setVisibility(View.GONE);
                this.loadView.setVisibility(View.VISIBLE);
                this.loadView.showError(errMsg);
                break;
        }
    }

    @Override
    public void setChildState(int state) {

    }

    @Override
    public void setOnChildViewListener(RetryListener retryListener) {
        this.childViewListener = retryListener;
    }

    /**
     * The instanceof test also excludes null. Tapping the navigation icon finishes the whole
     * hosting activity.
     */
    protected void bindToolbar(View view) {
        View toolbar = view.findViewById(AuthResource.id.toolbar);
        if (toolbar != null && toolbar instanceof Toolbar) {
            Toolbar t = (Toolbar) toolbar;
            t.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }
}
