/*
 * Shows template categories as swipeable tabs, each page a ModeListFragment handed its category
 * URL, with an optional banner in a collapsing layout above. Once the activity exists it fetches
 * the template list through ResourceApi; onNext builds the pager, tabs and banner, while the
 * loading view shows progress or an error tip and retries the fetch when clicked. It also listens
 * for phone call state and for alarm broadcasts, and on a ringing or off-hook call or an action
 * ending in ALARM_ALERT it calls reload on the fragment of the current page. Views found in
 * onViewCreated must exist before onActivityCreated uses them; the subscription ends with the
 * view, the receiver and call listener in onDestroy.
 */
package com.jallalix.video.presentation.home.modes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.video.edit.ModeListFragment;
import com.cyranor.video.widget.LoadingView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jalmelio.netlib.request.ResourceApi;
import com.jallalix.video.presentation.home.view.ModeBannerView;
import com.jallalix.video.presentation.search.view.tablayout.TabLayout;
import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;

import netlib.model.POJO.TemplateListPOJO;
import rx.Subscriber;
import rx.Subscription;

public class CategoryFragment extends Fragment {
    // ViewPager控件
    ViewPager viewPager;
    // Tab控件
    TabLayout tabLayout;
    // 加载框
    private LoadingView loadingView;

    // 广播接收
    private BroadcastReceiver alarmReceiver;

    // 电话管理
    TelephonyManager telephonyManager;
    // 电话监听
    private CallStateListener callListener;
    // banner层
    private ModeBannerView bannerView;
    // 折叠式布局

    private CollapsingToolbarLayout collapseLayout;

    /**
     * Kept so onDestroyView can unsubscribe and the subscriber stops touching views that are gone.
     */
    private Subscription templateSubscription;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pushes the content down by the status bar height.
        view.setPadding(0, DensityUtil.getStatusBarHeight(),0,0);

        tabLayout = getView().findViewById(R.id.mode_tabLayout);
        viewPager = getView().findViewById(R.id.mode_category_page);
        loadingView = getView().findViewById(R.id.loading_dialog_progress);
        bannerView = getView().findViewById(R.id.mode_category_banner);
        collapseLayout = getView().findViewById(R.id.mode_category_collapse);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A click on the loading view, for example after a network error tip, starts the fetch
        // again.
        loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {
            @Override
            public void onClicked() {
                loadTemplates();
            }
        });
        // Runs after onViewCreated, so loadingView, tabLayout and the other views are already set.
        loadTemplates();
        registerAlarmReceiver();
        registerPhoneListener();
        setupTabLayout();
    }

    private void setupTabLayout() {
        tabLayout.setEventId("yy_PlayClass_Click");
        tabLayout.setEventParamter("type");
    }

    /**
     * The manager and listener are created on the first call and reused after that, so a repeat
     * call registers the same listener object rather than a second one.
     */
    private void registerPhoneListener() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (callListener == null) {
            callListener = new CallStateListener();

        }
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void registerAlarmReceiver() {
        // The receiver is registered once, and onDestroy unregisters the receiver held here.
        if (alarmReceiver != null) {
            return;
        }
        alarmReceiver = new AlarmReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.deskclock.ALARM_ALERT");
        intentFilter.addAction("com.android.deskclock.ALARM_DONE");
        intentFilter.addAction("com.android.alarmclock.ALARM_ALERT");
        intentFilter.addAction("android.intent.action.ALARM_CHANGED");
        intentFilter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");
        intentFilter.addAction("com.lge.clock.alarmclock.ALARM_ALERT");
        intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
        intentFilter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
        intentFilter.addAction("com.htc.android.worldclock.ALARM_ALERT");
        intentFilter.addAction("com.htc.worldclock.ALARM_ALERT");
        intentFilter.addAction("com.htc.android.worldclock.intent.action.ALARM_ALERT");
        intentFilter.addAction("com.lenovomobile.deskclock.ALARM_ALERT");
        intentFilter.addAction("com.lenovo.deskclock.ALARM_ALERT");
        intentFilter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
        intentFilter.addAction("com.zdworks.android.zdclock.ACTION_ALARM_ALERT");
        getContext().registerReceiver(alarmReceiver, intentFilter);
    }

    /**
     * Unsubscribing here, before the view is torn down, keeps a late onNext or onError from
     * working on views that no longer belong to a live layout.
     */
    @Override
    public void onDestroyView() {
        if (templateSubscription != null) {
            templateSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null && alarmReceiver != null) {
            getContext().unregisterReceiver(alarmReceiver);
        }
        // LISTEN_NONE stops call callbacks; clearing callListener makes a later
        // registerPhoneListener build a new one.
        if (telephonyManager != null && callListener != null) {
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
            callListener = null;
        }
    }

    /**
     * Shows the spinner and subscribes; onNext fills tabs and banner, onCompleted hides the
     * loading view entirely, and onError keeps it visible with the network error tip so it can be
     * clicked to retry.
     */
    private void loadTemplates() {
        loadingView.showLoading();
        templateSubscription = ResourceApi.getTemplateList("http://api.videoapp.example/app/v2/index/template")
                .subscribe(new Subscriber<TemplateListPOJO>() {
                    @Override
                    public void onCompleted() {
                        loadingView.hideLoading();
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setText(R.string.loading_view_neterror_tip);
                        loadingView.showNetErrorTip();
                        loadingView.hideLoading();
                    }

                    @Override
                    public void onNext(TemplateListPOJO templatePHPOJO) {
                        /**
                         * Tab列表生成
                         */
                        setupCategories(templatePHPOJO);
                        /**
                         * banner列表生成
                         */
                        showBanner(templatePHPOJO);
                    }
                });
    }

    /**
     * 显示Banner层
     */
    private void showBanner(TemplateListPOJO templatePHPOJO) {
        // With no header or an empty banner list the whole collapsing area is hidden, so the tabs
        // sit at the top.
        if (templatePHPOJO.header == null
                || templatePHPOJO.header.banner == null
                || templatePHPOJO.header.banner.isEmpty()) {
            collapseLayout.setVisibility(View.GONE);
        } else {
            // 配置Banner
            bannerView.setData(templatePHPOJO.header.banner);
        }
    }
    /**
     * 配置Tab列表
     */
    private void setupCategories(TemplateListPOJO templatePHPOJO) {
        if (templatePHPOJO.header != null) {
            List<TemplateListPOJO.HeaderInfo> categories = templatePHPOJO.header.category;
            // Builds one page per category in list order, so position i of the fragments lines up
            // with position i of header.category used for titles; an empty list leaves the pager
            // without an adapter.
            if (categories.size() > 0) {
                List<ModeListFragment> fragments = new ArrayList<>();
                for (
                        // 对Tab依次生成视图
                        TemplateListPOJO.HeaderInfo categoryData : categories) {
                    ModeListFragment fragment = new ModeListFragment();
                    // 传递指定url
                    Bundle args = new Bundle();
                    args.putString("category_url", categoryData.url);
                    fragment.setArguments(args);
                    fragments.add(fragment);
                }
                // 添加到Adapter中
                CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), fragments, templatePHPOJO.header.category);
                viewPager.setAdapter(pagerAdapter);
                // 设置TabLayout
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }


    /**
     * 将当前Item设置为暂停状态。
     */
    public void pauseCurrentItem() {
        // Both early returns cover a call or alarm that arrives before the view exists or before
        // templates have loaded and set an adapter.
        if (viewPager == null) {
            return;
        }

        final CategoryPagerAdapter adapter = (CategoryPagerAdapter)viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // getFragment returns the instance stored by instantiateItem, i.e. the one the fragment
        // manager actually holds for this page.
        final ModeListFragment currentFragment = adapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.reload();
        }
    }

    /**
     * 电话状态监听
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Only ringing and off-hook act; CALL_STATE_IDLE falls through the switch and does
            // nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 来电或接听，暂停视频
                    pauseCurrentItem();
                    break;
            }
        }
    }

    /**
     * 闹钟提醒
     */
    class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            // Every registered action ending in ALARM_ALERT, including the ACTION_ALARM_ALERT one,
            // triggers this; ALARM_DONE and ALARM_CHANGED arrive but are ignored.
            if (intent.getAction().endsWith("ALARM_ALERT")) {
                // 闹钟响起，暂停视频
                pauseCurrentItem();
            }
        }
    }


    /**
     * Holds the page fragments and their category info; fragments and headerInfos must be the same
     * length and in the same order, since getCount uses one and getPageTitle the other.
     */
    public static class CategoryPagerAdapter extends FragmentPagerAdapter {

        public List<ModeListFragment> fragments = new ArrayList<>();
        public List<TemplateListPOJO.HeaderInfo> headerInfos;

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }


        public CategoryPagerAdapter(FragmentManager fm, List<ModeListFragment> fragments, List<TemplateListPOJO.HeaderInfo> category) {
            super(fm);
            this.fragments = fragments;
            this.headerInfos = category;
        }

        public ModeListFragment getFragment(int position) {
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // When the fragment manager already has a fragment for this position, for example
            // after state restore, super returns that one instead of calling getItem; writing it
            // back into the list keeps getFragment pointing at the fragment actually on screen.
            ModeListFragment fragment = (ModeListFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws if headerInfos is shorter than the fragment list.
            return headerInfos.get(position).name;
        }
    }
}
