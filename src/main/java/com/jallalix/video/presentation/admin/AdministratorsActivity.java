/*
 * Shows a tabbed pager whose tab list is fetched from a URL passed in the launching intent.
 * onCreate looks up the views and then requests the tabs. The reply builds a TabPagerAdapter bound
 * to the ViewPager and TabLayout. The tab strip is hidden when there is at most one tab, and the
 * toolbar title follows onTitleChanged.
 */
package com.jallalix.video.presentation.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.presentation.mine.adapter.TabPagerAdapter;
import com.jallalix.video.presentation.mine.pojo.MineHomePOJO;
import com.zaldator.video.R;

import java.util.ArrayList;

import rx.Subscriber;

public class AdministratorsActivity extends ChannelActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleView;
    TabPagerAdapter tabAdapter;

    @Override
    public void initViews() {
        // Only sets the layout. The view lookups in findViews return null until that layout is in
        // place.
        setContentView(R.layout.activity_administrators);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("/admin/home/");
        setBackVisible(false);
        // The views must be looked up before loadTabs, because setupTabs writes to viewPager and
        // tabLayout when the reply arrives.
        findViews();
        loadTabs();
    }

    private void loadTabs() {
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra nothing is requested and the pager stays empty.
        if(url == null) return;
        RequestHelper.request(url, MineHomePOJO.class)
                .subscribe(new Subscriber<MineHomePOJO>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MineHomePOJO response) {
                        setupTabs(response.tabs);
                    }
                });
    }

    private void findViews() {
        tabLayout = findViewById(R.id.home_tabs);
        viewPager = findViewById(R.id.home_viewpager);
        titleView = findViewById(R.id.toolbarTitle);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView is set only once findViews has run.
        titleView.setText(title);
    }

    /**
     * Each call makes a new adapter from the tab configs. setupWithViewPager builds the tab strip
     * from that adapter's pages.
     */
    private void setupTabs(ArrayList<MineHomePOJO.TabConfig> tabs) {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(tabAdapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // One tab or an empty list hides the strip (GONE); two or more show it.
        if(tabs.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }
}
