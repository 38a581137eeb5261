/*
 * Hosts a StaggeredMainView for video results. search() builds a type=1 search URL from the
 * keyword and loads it into that view, passing 13 as the second argument. Unlike the other search
 * fragments, it checks no connectivity first. clear() calls ensureTarget only once the view has
 * been inflated.
 */
package com.jallalix.video.presentation.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.common.view.StaggeredMainView;
import com.zaldator.video.R;

public class SearchVideoFragment extends BaseFragment {
    StaggeredMainView videoView;
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createView(R.layout.search_fragment_video, inflater, container);
        videoView = rootView.findViewById(R.id.mainView);
        return rootView;
    }

    public void search(String keyword) {
        // For keyword "dog" the query ends in type=1&search=dog, and the keyword is appended
        // unchanged.
        String url = "http://api.shortvideo.example/app/v2/search?type=1&search=" + keyword;
        // Needs onCreateView to have set videoView, because nothing here checks for null.
        videoView.loadChannel(url, 13);
    }

    public void clear() {
        if (videoView != null) {
            videoView.ensureTarget();
        }
    }

}
