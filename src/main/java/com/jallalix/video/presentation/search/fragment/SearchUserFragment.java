/*
 * Hosts a MineFriendsMainView for user results. search() checks connectivity, builds a type=3
 * search URL from the keyword and asks the view to load it under the tag "FollowList". clear()
 * asks the view to refresh. search() needs onCreateView to have set mineFriendsView, while clear()
 * skips the call when it is still null.
 */
package com.jallalix.video.presentation.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.presentation.mine.view.MineFriendsMainView;
import com.zaldator.video.R;

public class SearchUserFragment extends BaseFragment {
    private Context context;
    private MineFriendsMainView mineFriendsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores whatever getActivity returns at creation time.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createView(R.layout.search_fragment_user, inflater, container);
        mineFriendsView = rootView.findViewById(R.id.mainView);
        return rootView;
    }

    public void search(String keyword) {
        if (!NetworkUtil.isConnected(DemoApplication.instance)) {
            // Offline: reports state 2 with an empty message and makes no request.
            updateState(2, "");
            return;
        }

        String url = "http://api.shortvideo.example/app/v2/search?type=3&search=" + keyword;
        // For keyword "anna" the URL ends in type=3&search=anna, and "FollowList" goes along as
        // the view's first argument.
        mineFriendsView.setUrlAndLoad("FollowList", url);
    }

    public void clear() {
        if (mineFriendsView != null) {
            // Clearing delegates to the view's refresh instead of emptying an adapter here.
            mineFriendsView.refresh();
        }
    }

}
