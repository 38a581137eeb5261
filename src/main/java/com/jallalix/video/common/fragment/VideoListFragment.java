/*
 * Fragment that shows one RecommendMainView video feed for a URL and data type taken from its
 * arguments. onCreateView loads the feed, registers the view's observer and passes on the play and
 * guide listeners, and onDestroyView destroys the view. Outside code drives playback through
 * dispatchState. setFirst, setDialogShowing and dispatchState do nothing before the view exists.
 */
package com.jallalix.video.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallalix.video.common.view.verticalviewpager.RecommendMainView;
import com.jallalix.video.presentation.play.NewUserGuideListener;
import com.jallalix.video.presentation.play.VideoPlayStateListener;
import com.zaldator.video.R;

public class VideoListFragment extends BaseFragment {
    String url = "/index/list";
    int dataType;
    RecommendMainView recommendView;
    VideoPlayStateListener  togglePlayListener;
    private NewUserGuideListener newUserGuideListeher;
    /**
     * When false, the feed view's autoPlay is turned off before loading, but the data is still
     * loaded.
     */
    public boolean shouldLoad = true;
    public static VideoListFragment newInstance(String url, int type) {
        VideoListFragment fragment = new VideoListFragment();
        // A relative path gets the API base, e.g. "/index/new/list" becomes the full v2 URL. Empty
        // and http URLs are kept as they are.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = "http://api.host.example/app/v2" + url;
        }
        fragment.url = url;
        fragment.dataType = type;
        Bundle args = new Bundle(2);
        args.putString("url", url);
        args.putInt("dataType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        dataType = getArguments().getInt("dataType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("double", "=======homeLocal===========dataType==== " + dataType);
        // 11 and unknown types use the feed page, 12 uses fellow and 13 uses local; BaseFragment
        // uses this page URL as the analytics key.
        if (dataType == 11){
            setPageUrl("/home/feed/");
        } else if (dataType == 12) {
            setPageUrl("/home/fellow/");
        } else if (dataType == 13) {
            setPageUrl("/home/local/");
        } else {
            setPageUrl("/home/feed/");
        }

        View rootView = createView(R.layout.tm_home_fragment_recommend, inflater, container);
        recommendView = rootView.findViewById(R.id.mainView);
        if (shouldLoad == false) {
            recommendView.autoPlay = false;
        }
        // Each view creation loads the feed again. Listeners set after this point reach the feed
        // view only when it is created again.
        recommendView.loadData(url, dataType);
        recommendView.registerObserver();
        if (recommendView != null) {
            recommendView.setTogglePlayListener(togglePlayListener);
            recommendView.setNewUserGuideListeher(newUserGuideListeher);
        }
        return rootView;
    }

    public void setFirst(boolean first) {
        if (recommendView != null) {
            recommendView.setFirst(first);
        }
    }

    @Override
    public void reload() {
        // A URL that is still relative here, such as an empty one, gets the API base added before
        // loading.
        if (!url.startsWith("http")) {
            url = "http://api.host.example/app/v2" + url;
        }
        recommendView.loadData(url, dataType);
    }
    public void dispatchState(int playerState){
        if (recommendView == null){
            return;
        }
        // Codes: 0 resumes, 1 pauses, 2 refreshes the follow status; any other code is ignored.
        if (playerState == 0) {
            recommendView.resumePlay();
        } else if (playerState == 1) {
            recommendView.pausePlay();
        } else if (playerState == 2) {
            recommendView.refreshFollowStatus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recommendView != null) {
            // The feed view is released along with the fragment's view, and a later onCreateView
            // builds and loads a new one.
            recommendView.destroy();
        }
    }

    public void setTogglePlayListener(VideoPlayStateListener videoPlayStateListener) {
        this.togglePlayListener = videoPlayStateListener;
    }

    public void setNewUserGuideListener(NewUserGuideListener newUserGuideListeher) {
        this.newUserGuideListeher = newUserGuideListeher;
    }

    public void setDialogShowing(boolean dialogShowing) {
        if (recommendView != null) {
            recommendView.setDialogShowing(dialogShowing);
        }
    }
}
