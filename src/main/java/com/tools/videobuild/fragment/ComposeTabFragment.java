/*
 * Builds the bottom tab bar of the compose screen from fragments owned by ModeComposeActivity: an
 * optional scenery page followed by filter, effect, transition and sticker pages, each with a
 * matching title. setupPages runs from onActivityCreated, after onViewCreated has bound the pager
 * and the tabs. resetFragments removes the same fragments from this fragment's child manager.
 */
package com.tools.videobuild.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.activity.ModeComposeActivity;
import com.tools.videobuild.adapter.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ComposeTabFragment extends Fragment {

    ViewPager pager;
    TabLayout tabs;

    private List<Fragment> pages;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.mode_lottie_bottom_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(ResourceIds.ViewIds.mode_compose_pager);
        tabs = view.findViewById(ResourceIds.ViewIds.mode_compose_tablayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPages();
    }

    private void setupPages() {
        // The host activity must be a ModeComposeActivity, otherwise this cast throws.
        ModeComposeActivity act = ((ModeComposeActivity) getActivity());
        // Titles and pages are added in the same order, so index i of each list belongs together;
        // with a scenery fragment there are five tabs, without one there are four.
        boolean loadScenery = act.sceneryFragment != null;
        List<String> titles = new ArrayList<>();
        if (loadScenery) {
            titles.add("空镜头");
        }
        titles.add("滤镜");
        titles.add("特效");
        titles.add("转场");
        titles.add("贴纸");
        pages = new ArrayList<>();
        if (loadScenery) {
            pages.add(act.sceneryFragment);
        }
        pages.add(act.filterFragment);
        pages.add(act.effectFragment);
        pages.add(act.transitionFragment);
        pages.add(act.stickerFragment);
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(getChildFragmentManager(), pages, titles);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
    }

    public void resetFragments(ModeComposeActivity activity) {
        // The tab strip is hidden but still takes up its space.
        tabs.setVisibility(View.INVISIBLE);
        if (activity.sceneryFragment != null) {
            // commitNow applies the removals synchronously, before the method returns; the branch
            // checks sceneryFragment the same way setupPages does.
            getChildFragmentManager().beginTransaction().remove(activity.sceneryFragment).remove(activity.filterFragment)
                    .remove(activity.effectFragment).remove(activity.transitionFragment).remove(activity.stickerFragment).commitNow();
        } else {
            getChildFragmentManager().beginTransaction().remove(activity.filterFragment).remove(activity.effectFragment)
                    .remove(activity.transitionFragment).remove(activity.stickerFragment).commitNow();
        }
    }
}
