/*
 * Feeds the music picker's pager fragments and tab titles from two parallel lists, where position
 * n uses the nth of each. The page count comes from the fragment list, so the titles list must be
 * at least as long, or getPageTitle throws. The lists are held by reference, so later changes by
 * the caller show up here.
 */
package com.tencent.liteav.demo.youyoung.music.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The music picker's pages, titled in step with the fragments. */
public class NetMusicPagerAdapter extends FragmentPagerAdapter {
    private final List<String> mTitles;
    private final List<Fragment> mFragments;

    public NetMusicPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
