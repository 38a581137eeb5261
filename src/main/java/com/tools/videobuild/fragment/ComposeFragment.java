/*
 * Fetches a lottie list from the compose_url argument and turns each header entry into one
 * SceneryFragment page, shown in a ViewPager with tabs. onViewCreated binds the views and the
 * retry listener, onActivityCreated reads the arguments and calls fetchList, and onNext passes the
 * response to buildPages, which creates the pages and the adapter. When the response has no
 * header, a single page reuses compose_url under one fixed title and the tab strip is hidden. The
 * list subscription is unsubscribed in onDestroyView.
 */
package com.tools.videobuild.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.video.widget.LoadingView;
import com.google.android.material.tabs.TabLayout;
import com.jalmelio.netlib.request.ResourceApi;
import com.tools.videobuild.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import netlib.model.POJO.LottieListPOJO;

import rx.Subscriber;
import rx.Subscription;

public class ComposeFragment extends Fragment {

    /**
     * Read from the arguments in loadData and reused by retries and by the single-page fallback as
     * that page's scenery_url.
     */
    String composeUrl;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LoadingView loadingView;
    private List<SceneryFragment> fragments;
    private Subscription listSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.LayoutIds.mode_lottie_compose_fragment,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(ResourceIds.ViewIds.mode_compose_effect_pager);
        tabLayout = view.findViewById(ResourceIds.ViewIds.mode_compose_effect_tablayout);
        loadingView = view.findViewById(ResourceIds.ViewIds.loading_dialog_progress);
        // A retry from the loading view repeats fetchList with the composeUrl already read,
        // without reading the arguments again.
        loadingView.setOnLoadingListener(() -> fetchList());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    public void loadData() {
        // Arguments must be set before the activity is created, because getArguments() is
        // dereferenced directly here.
        composeUrl = getArguments().getString("compose_url");
        fetchList();
    }

    private void fetchList() {
        loadingView.showLoading();
        loadingView.setVisibility(View.VISIBLE);
        listSubscription = ResourceApi.getLottieList(composeUrl).subscribe(new Subscriber<LottieListPOJO>() {


            @Override
            public void onCompleted() {
                // Loading is hidden only on completion; on error the view stays visible with the
                // network-error tip so the user can trigger a retry.
                loadingView.hideLoading();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setText(ResourceIds.StringIds.loading_view_neterror_tip);
                loadingView.showNetErrorTip();
                loadingView.hideLoading();
            }

            @Override
            public void onNext(LottieListPOJO pojo) {
                buildPages(pojo);
            }
        });
    }

    private void buildPages(LottieListPOJO pojo) {
        fragments = new ArrayList<>();
        String[] titles = null;
        // A null header means an unsectioned list: one page fed the parent's compose_url,
        // compose_type and orientation, with a one-element title array.
        if (pojo.header == null) {
            SceneryFragment fragment = new SceneryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("scenery_url", composeUrl);
            bundle.putInt("compose_type", getArguments().getInt("compose_type"));
            bundle.putBoolean("scenery_oritation", getArguments().getBoolean("lottie_entity_ori"));
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titles = new String[]{"全部"};
            tabLayout.setVisibility(View.GONE);
        } else {
            // Pages follow header order, so page i gets headers[i].url and later takes its tab
            // title from headers[i].name; an empty header list gives zero pages and leaves the tab
            // strip's visibility as it was.
            if (pojo.header != null && pojo.header.size() > 0) {
                for (LottieListPOJO.HeaderInfo info : pojo.header) {
                    SceneryFragment fragment = new SceneryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("scenery_url", info.url);
                    bundle.putBoolean("scenery_oritation", getArguments().getBoolean("lottie_entity_ori"));
                    bundle.putInt("compose_type", getArguments().getInt("compose_type"));
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
                tabLayout.setVisibility(View.VISIBLE);
            }
        }

        // titles stays null in the header branch, so getPageTitle falls back to header names; in
        // the fallback branch headers is null and titles supplies the only name.
        ComposePagerAdapter adapter = new ComposePagerAdapter(getChildFragmentManager(), fragments, pojo.header, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        if (listSubscription != null) {
            listSubscription.unsubscribe();
            listSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Pager adapter over a prepared page list; the page count is the list size, and each title
     * comes from the explicit array when one is given, otherwise from the header at the same
     * position.
     */
    public static class ComposePagerAdapter extends FragmentPagerAdapter {

        /**
         * titles arrives through varargs; passing a String[] variable that holds null keeps titles
         * null instead of wrapping it in an array.
         */
        public ComposePagerAdapter(FragmentManager fm, List<SceneryFragment> fragments, List<LottieListPOJO.HeaderInfo> headers, String... titles) {
            super(fm);
            this.fragments = fragments;
            this.headers = headers;
            this.titles = titles;
        }

        public List<SceneryFragment> fragments = new ArrayList<>();
        private String[] titles = null;
        public List<LottieListPOJO.HeaderInfo> headers;

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public SceneryFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (titles != null)
                return titles[position];
            return headers.get(position).name;
        }
    }
}
