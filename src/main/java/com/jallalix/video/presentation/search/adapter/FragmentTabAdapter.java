/*
 * Base pager adapter that serves fragments directly from a public list which subclasses fill; each
 * position maps to the list entry at that index, and the page count is the list size.
 */
package com.jallalix.video.presentation.search.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jallalix.video.common.fragment.BaseFragment;

import java.util.ArrayList;

public abstract class FragmentTabAdapter extends FragmentPagerAdapter{
    public ArrayList<BaseFragment> fragments;

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
        fragments=new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
