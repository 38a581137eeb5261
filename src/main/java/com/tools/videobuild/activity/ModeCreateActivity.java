/*
 * Shows a single ModeListFragment, given type 1, in a ViewPager, with a back button that finishes
 * the activity.
 */
package com.tools.videobuild.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.adapter.PagerFragmentAdapter;
import com.tools.videobuild.fragment.ModeListFragment;

import java.util.ArrayList;
import java.util.List;

public class ModeCreateActivity extends FragmentActivity {
    TabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.mode_create);
        initViewPager();
    }
    private void initViewPager() {
        findViewById(ResourceIds.ViewIds.mode_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<Fragment> fragmentList = new ArrayList<>();
        ModeListFragment fragment = new ModeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        List<String> titles = new ArrayList<>();
        titles.add("未审核");
        // Titles pair with fragmentList by position.
        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragmentList, titles);

        ViewPager viewPager = findViewById(ResourceIds.ViewIds.viewpager);
        viewPager.setAdapter(pagerFragmentAdapter);
        tabLayout = findViewById(ResourceIds.ViewIds.tablayout);
        // With only one page the tab bar is hidden, though it stays bound to the pager.
        tabLayout.setupWithViewPager(viewPager, false);
        tabLayout.setVisibility(View.GONE);
    }
}
