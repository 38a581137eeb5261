/*
 * Hosts a SearchHuatiMainView and turns a search keyword into a type=2 search request URL that it
 * hands to that view, while clear() empties the view's rows. search() reads mainView without a
 * null check, so onCreateView must have run first; clear() checks and does nothing before that.
 */
package com.jallalix.video.presentation.search.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.presentation.search.view.SearchHuatiMainView;
import com.zaldator.video.R;

public class SearchHuatiFragment extends BaseFragment {
    private SearchHuatiMainView mainView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createView(R.layout.search_fragment_huati, inflater, container);
        mainView = rootView.findViewById(R.id.mainView);
        return rootView;
    }

    public void search(String keyword) {
        // When the device is offline, it reports state 2 with an empty message and returns before
        // any URL is built.
        if (!NetworkUtil.isConnected(DemoApplication.instance)) {
            updateState(2, "");
            return;
        }

        // The keyword is concatenated unchanged, so for "cat" the query ends in type=2&search=cat.
        String url = "http://api.shortvideo.example/app/v2/search?type=2&search=" + keyword;
        mainView.setData(url);
    }

    public void clear() {
        if (mainView != null) {
            // ensureTarget empties the adapter of SearchHuatiMainView, so no rows show until the
            // next search loads.
            mainView.ensureTarget();
        }
    }

}
