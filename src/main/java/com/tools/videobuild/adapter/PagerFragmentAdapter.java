/*
 * Gives a FragmentPagerAdapter a fixed list of fragments and a matching list of tab titles. The
 * lists are held by reference, so titles needs an entry for each fragment index.
 */
package com.tools.videobuild.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;  //定义要装fragment的列表
    private List<String> titles;  //tab名的列表

    public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes only from the fragments list.
        return fragments.size();
    }

    //重写这个方法，将设置每个Tab的标题
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if titles has fewer entries than position + 1.
        return this.titles.get(position);
    }
}
