/*
 * Home screen with a two-tab ViewPager of VideoListFragment feeds, a recommended list and a newest
 * list, plus a tip that opens a new-user guide dialog. The arguments carry the URL and the data
 * type, and the type picks the analytics page URL. Playback is coordinated through
 * VideoListFragment.dispatchState: selecting a tab pauses the other tabs and resumes the selected
 * one, and the guide dialog pauses the visible tab while it is open. The recommended tab reports
 * guide data back, which shows the tip and, when DailyStatus asks for a refresh, opens the guide.
 */
package com.jallalix.video.common.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.common.pojo.NewUserGudiePoJo;
import com.jallalix.video.presentation.home.util.DailyStatus;
import com.jallalix.video.presentation.play.NewUserGuideListener;
import com.jallalix.video.presentation.play.VideoPlayStateListener;
import com.jallalix.video.presentation.search.view.tablayout.TabLayout;
import com.jallalix.video.push.PushDialog;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    /**
     * This relative path is replaced by newInstance and restored from the arguments. newUrl is
     * passed to the second tab as it is, and VideoListFragment.newInstance adds the API base to
     * it.
     */
    String url = "/index/list";
    String newUrl = "/index/new/list";
    int dataType;
    VideoListFragment recommendFragment, newFragment;
    HomePagerAdapter pagerAdapter;
    /**
     * Must be set through setTogglePlayListener before onActivityCreated, because initPager hands
     * it to both tabs there.
     */
    VideoPlayStateListener  togglePlayListener;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View newUserTip;
    private NewUserGudiePoJo newUserGuide;
    PushDialog guideDialog;

    public static HomeFragment newInstance(String url, int type) {
        HomeFragment fragment = new HomeFragment();
        // A relative path gets the API base put in front of it, e.g. "/index/list" becomes the
        // full v2 list URL. Null, empty and http URLs are kept as they are.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = "http://api.host.example/app/v2" + url;
        }
        fragment.url = url;
        fragment.dataType = type;
        // Stored in the arguments so that onCreate can restore url and dataType when the system
        // recreates the fragment with its no-argument constructor.
        Bundle args = new Bundle(2);
        args.putString("url", url);
        args.putInt("dataType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        dataType = getArguments().getInt("dataType");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("double", "=======homeLocal===========dataType==== " + dataType);
        // Type 11 and any unknown type map to the feed page, 12 maps to fellow, and 13 maps to
        // local.
        if (dataType == 11){
            setPageUrl("/home/feed/");
        } else if (dataType == 12) {
            setPageUrl("/home/fellow/");
        } else if (dataType == 13) {
            setPageUrl("/home/local/");
        } else {
            setPageUrl("/home/feed/");
        }

        View view = createView(R.layout.tm_home_fragment_video, inflater, container);
        viewPager = view.findViewById(R.id.video_pager);
        tabLayout = view.findViewById(R.id.video_tablayout);
        newUserTip = view.findViewById(R.id.new_user_tip);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initPager needs the viewPager and tabLayout found in onCreateView.
        initPager();
        bindListeners();
    }

    private void bindListeners() {
        newUserTip.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The tip does nothing until the recommended tab has delivered an active guide.
                if (newUserGuide == null){
                    return;
                }
                AnalyticsHelper.onEvent(getContext(), "nsq_jiangli_click");
                showNewUserGuide();
            }
        });
    }

    private void showNewUserGuide() {
        // The dialog is created once and reused; the dismiss listener is set again on every show.
        if (guideDialog == null){
            guideDialog = PushDialog.create(getActivity(), R.layout.new_user_guide_dialog);
        }

        guideDialog.show(newUserGuide);
        // The visible tab is paused with code 1 while the guide is open and resumed with code 0
        // when the dialog is dismissed.
        BaseFragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment != null){
            ((VideoListFragment)currentFragment).dispatchState(1);
        }
        guideDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (currentFragment != null) {
                    ((VideoListFragment)currentFragment).dispatchState(0);
                }

            }
        });
    }

    private void initPager() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        // Tabs already held by the child fragment manager are reused, because the pager shows those.
        Fragment restoredRecommend = getChildFragmentManager().findFragmentByTag(makeTabTag(0));
        Fragment restoredNew = getChildFragmentManager().findFragmentByTag(makeTabTag(1));
        // Restored tabs keep their own arguments; only missing tabs are built from url, newUrl and
        // dataType.
        recommendFragment = restoredRecommend instanceof VideoListFragment
                ? (VideoListFragment) restoredRecommend : VideoListFragment.newInstance(url, dataType);
        newFragment = restoredNew instanceof VideoListFragment
                ? (VideoListFragment) restoredNew : VideoListFragment.newInstance(newUrl, dataType);
        // The newest tab starts without auto play, since the pager first shows position 0, which
        // is the recommended tab.
        newFragment.shouldLoad = false;
        newFragment.setTogglePlayListener(togglePlayListener);
        recommendFragment.setTogglePlayListener(togglePlayListener);
        recommendFragment.setNewUserGuideListener(new NewUserGuideListener() {
            @Override
            public void onGuideLoaded(NewUserGudiePoJo newUserGuide) {
                DailyStatus dailyStatus = new DailyStatus();
                // A missing guide, or an active_state other than 1, hides the tip.
                if (newUserGuide == null || newUserGuide.active_state != 1){
                    newUserTip.setVisibility(View.GONE);
                } else {
                    // When DailyStatus reports a refresh is needed, the current day is saved and
                    // the dialog opens 200 ms later. The field is assigned below before that delay
                    // ends, so showNewUserGuide sees this guide.
                    if (dailyStatus.needsRefresh()){
                        new DailyStatus().saveCurrentDay();
                        new Handler().postDelayed(new Runnable(){

                            @Override
                            public void run() {
                                showNewUserGuide();
                            }
                        }, 200);

                    }
                    HomeFragment.this.newUserGuide = newUserGuide;
                    newUserTip.setVisibility(View.VISIBLE);
                }
            }
        });
        fragmentList.add(recommendFragment);
        fragmentList.add(newFragment);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Every page change goes to onPageSelected, which pauses the other tabs and resumes the
        // new one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                HomeFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the tag FragmentPagerAdapter gives the fragments it adds, from the view id and the
     * position. It must be called only after viewPager is set.
     */
    private String makeTabTag(int position) {
        return "android:switcher:" + viewPager.getId() + ":" + position;
    }

    public void setFirst(boolean first) {
        ((VideoListFragment)pagerAdapter.getFragment(viewPager.getCurrentItem())).setFirst(first);
    }

    @Override
    public void reload() {
        BaseFragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment != null){
            // Before reloading, the current tab is told whether the guide dialog is open.
            boolean dialogShowing = guideDialog != null && guideDialog.getDialog() != null
                    && guideDialog.getDialog().isShowing();
            ((VideoListFragment)currentFragment).setDialogShowing(dialogShowing);
        }
        currentFragment.reload();
    }

    public void setPlayerState(int playerState){
        if (pagerAdapter == null) {
            return;
        }
        // Ignored while the guide dialog is showing, so outside play requests do not resume the
        // tab the dialog paused.
        if (guideDialog != null && guideDialog.getDialog() != null && guideDialog.getDialog().isShowing()) {
            return;
        }
        ((VideoListFragment)pagerAdapter.getFragment(viewPager.getCurrentItem())).dispatchState(playerState);
    }
    public void setTogglePlayListener(VideoPlayStateListener videoPlayStateListener) {
        this.togglePlayListener = videoPlayStateListener;
    }

    public static class HomePagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> fragments = new ArrayList<>();
        /**
         * Titles follow the fragment order from initPager: recommended first, newest second.
         */
        String[] titles = new String[]{"推荐", "最新"};

        // 返回页面Fragment
        @Override
        public Fragment getItem(int position) {
            // Returns the prepared instance instead of creating a new one. FragmentPagerAdapter
            // calls this only when no fragment with the tab's tag exists yet.
            return getFragment(position);
        }

        public HomePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public BaseFragment getFragment(int position){
            return fragments.get(position);
        }

        // 页面数量
        @Override
        public int getCount() {
            return fragments.size();
        }

        // 页面标题
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public void onPageSelected(int position) {
        // Example with two tabs and position 1: tab 0 gets dispatchState(1) and pauses, then tab 1
        // gets 0 and resumes.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            VideoListFragment fragment  = (VideoListFragment) pagerAdapter.getFragment(i);
            if (i != position) {
                fragment.dispatchState(1);
            }
        }
       ( (VideoListFragment) pagerAdapter.getFragment(position)).dispatchState(0);
    }
}
