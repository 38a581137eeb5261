/*
 * Pager adapter for the three search result tabs with fixed titles; it copies the given fragments
 * into the base list, and the titles must match them one per page, in order.
 */
package com.jallalix.video.presentation.search.adapter;

import androidx.fragment.app.FragmentManager;

import com.jallalix.video.common.fragment.BaseFragment;

import java.util.ArrayList;

public class SearchTabAdapter extends FragmentTabAdapter {
    private String [] titles={"视频","话题","用户"};

    public SearchTabAdapter(FragmentManager fragmentManager, ArrayList<BaseFragment> fragments) {
        super(fragmentManager);
        this.fragments.addAll(fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
