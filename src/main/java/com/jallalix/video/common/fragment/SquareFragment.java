/*
 * Square tab that shows a grid of videos through a VideoListMainView, which serves as both the
 * content view and the state controller. The URL comes from the arguments. The list is initialized
 * and its observer registered in onCreateView, and the observer is unregistered in onDestroyView.
 */
package com.jallalix.video.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.view.videolist.VideoListMainView;
import com.jallalix.video.presentation.mine.fragment.MineTabFragment;
import com.zaldator.video.R;

/**
 * 广场
 */
public class SquareFragment extends MineTabFragment {

    private VideoListMainView videoListView;
    private String url;
    public final int dataType = 3;
    public static SquareFragment newInstance(String url){
        // Any URL that does not start with http is replaced by the fixed square endpoint rather
        // than prefixed.
        if (!url.startsWith("http")) {
            url = "http://api.host.example/app/v2/index/square";
        }
        SquareFragment fragment = new SquareFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = getArguments().getString("url");
        View rootView = inflater.inflate(R.layout.fragment_videos_grid, container, false);
        initViews(rootView);
        // Type 3 matches the dataType field.
        videoListView.initList(url, 3);
        videoListView.registerObserver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoListView.unregisterObserver();
    }

    private void initViews(View rootView) {
        // 初始化请求提示
        NetErrAndLoadView netErrView = rootView.findViewById(R.id.netErrAndLoad);
        // These inherited setup calls link the loading view and the list to this fragment's state
        // switching; updateState has no effect until both have run.
        initNetErrView(netErrView);

        videoListView = rootView.findViewById(R.id.mainView);
        videoListView.setEnabled(false);
        initContentView(videoListView, videoListView);
    }
}
