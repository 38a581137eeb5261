/*
 * Lets the user pick background music from a local tab and an online tab, and hands the choice
 * back to the caller as a result with code 100. onCreate binds the views first. onInit then reads
 * the incoming musicInfo extra, shows or hides the current-music bar, builds two tab descriptors
 * and passes them to setTab. setTab creates one fragment per tab and wires them into the ViewPager
 * and TabLayout. Non-cancelled results from the search screen are forwarded, and the tab fragments
 * are told to tear down in onDestroy.
 */
package com.tencent.liteav.demo.youyoung.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.youyoung.music.adapter.NetMusicPagerAdapter;
import com.tencent.liteav.demo.youyoung.music.fragment.LocalMusicTabFragment;
import com.tencent.liteav.demo.youyoung.music.fragment.NetMusicTabFragment;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.liteav.demo.youyoung.music.pojo.NetMusicPojo;

import java.util.ArrayList;
import java.util.List;

public class SelectNetMusicActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private TabLayout tabs;
    private ViewPager viewPager;
    private LinearLayout mSearchView;
    private NetMusicPojo mMusicData;
    private TextView mTvSearch, mTvTitle;
    private ImageView mIvBack;
    private RelativeLayout currmusic, currentMusicLayout;
    private TextView currentMusicName, cancel_btn;
    /**
     * Holds the fragment for the last non-local tab built in setTab; with the two tabs built in
     * onInit, that is the single online tab.
     */
    private NetMusicTabFragment onlinefragment;
    private LocalMusicTabFragment localfragment;
    private List<String> mTitle = new ArrayList<String>();
    private List<Fragment> mFragment = new ArrayList<Fragment>();
    /**
     * Music passed in by the caller under musicInfo; null when the extra is absent or can't be
     * cast, and null hides the current-music bar.
     */
    private MusicPOJO crrentMusicData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yy_net_music);
        mContext = this;
        // initView must run first, because onInit and setTab use currentMusicLayout, cancel_btn,
        // viewPager, tabs and mTvSearch, which are only looked up there.
        initView();

        onInit();
    }

    private void onInit() {
        // 获取当前正在使用的音乐
        try {
            // A missing extra yields null; an extra of another type throws ClassCastException,
            // which is caught below and treated the same as having no current music.
            crrentMusicData = (MusicPOJO) getIntent().getSerializableExtra("musicInfo");
        } catch (Exception e) {
            e.printStackTrace();
            crrentMusicData = null;
        }

        if (crrentMusicData == null) {
            currentMusicLayout.setVisibility(View.GONE);
        } else {
            currentMusicLayout.setVisibility(View.VISIBLE);
            currentMusicName.setText(crrentMusicData.name + "（正在使用）");
            cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling the current music returns code 100 with an intent that carries no
                    // musicInfo. That is the same code a real selection uses, so only the missing
                    // extra distinguishes it.
                    currentMusicLayout.setVisibility(View.GONE);

                    Intent intent = new Intent();
                    ((Activity) mContext).setResult(100, intent);
                    ((Activity) mContext).finish();

                }
            });

        }

        //加载本地音乐和online音乐
        mMusicData = new NetMusicPojo();
        // Tab order matters: setTab treats index 0 as the local tab and every later index as an
        // online tab that receives its descriptor.
        mMusicData.tabs = new ArrayList<NetMusicPojo.MusicTabPojo>();

        NetMusicPojo.MusicTabPojo musictabPojo1 = mMusicData.new MusicTabPojo();
        musictabPojo1.name = "本地音乐";
        mMusicData.tabs.add(0, musictabPojo1);

        NetMusicPojo.MusicTabPojo musictabPojo2 = mMusicData.new MusicTabPojo();
        musictabPojo2.name = "热门音乐";
        // Only the online tab gets an api value; the local tab is left without one, because
        // LocalMusicTabFragment is never handed its descriptor.
        musictabPojo2.api = "http://api.example/app/v1/music/list";
        mMusicData.tabs.add(1, musictabPojo2);

        setTab();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than 0 (RESULT_CANCELED) is relayed with code 100 and the same data,
        // and this screen closes too; the request code is not checked. A cancelled search leaves
        // this screen open.
        if (resultCode != 0) {
            setResult(100, data);
            finish();
        }
    }

    private void setTab() {
        // With the two tabs from onInit: i = 0 adds a title and a LocalMusicTabFragment, and i = 1
        // adds a title and a NetMusicTabFragment fed tabs.get(1). This keeps mTitle and mFragment
        // index-aligned for the pager adapter.
        for (int i = 0; i < mMusicData.tabs.size(); i++) {
            mTitle.add(mMusicData.tabs.get(i).name);
            //第一个tab是本地音乐，要区别处理
            if (i == 0) {
                localfragment = new LocalMusicTabFragment();
                mFragment.add(localfragment);
            } else {

                onlinefragment = new NetMusicTabFragment();
                mFragment.add(onlinefragment);
                onlinefragment.setData(mMusicData.tabs.get(i));

            }

        }
        NetMusicPagerAdapter pagerAdapter = new NetMusicPagerAdapter(getSupportFragmentManager(), mTitle, mFragment);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        tabs.setTabsFromPagerAdapter(pagerAdapter);
        mTvSearch.setText("搜索更多音乐");
    }

    private void initView() {
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        mTvSearch = findViewById(R.id.search);
        mSearchView = findViewById(R.id.searchView);
        mSearchView.setOnClickListener(this);
        currmusic = findViewById(R.id.current_playmusic);
        mTvTitle = findViewById(R.id.title);
        mIvBack = findViewById(R.id.back);
        mTvTitle.setText(getResources().getString(R.string.px_music_onlineorlocal));
        mTvTitle.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
        // current_playmusic is bound to both currmusic and currentMusicLayout, so this visibility
        // is overridden in onInit depending on whether current music was passed in.
        currmusic.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(this);

        //当前使用音乐信息
        currentMusicLayout = (RelativeLayout) findViewById(R.id.current_playmusic);
        currentMusicName = findViewById(R.id.current_music_name);
        cancel_btn = (TextView) findViewById(R.id.cancel_currmusic);
    }

    @Override
    public void onClick(View v) {
        // Search opens with request code 1, and its outcome comes back through onActivityResult.
        if (v == mSearchView) {
            Intent intent = new Intent(this, SearchMusicActivity.class);
            intent.putExtra("desc", "搜索更多音乐");
            startActivityForResult(intent, 1);
        }
        if (v == mIvBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each fragment is released only if setTab created it; a tab list with no online entries
        // leaves onlinefragment null.
        if (localfragment != null)
            localfragment.onSetDestroy();

        if (onlinefragment != null)
            onlinefragment.onSetDestroy();

    }


}
