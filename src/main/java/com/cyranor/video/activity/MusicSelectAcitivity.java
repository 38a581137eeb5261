/*
 * Lets the user pick background music from tabs fetched from the server, with the currently chosen
 * track shown at the top. onCreate shows the incoming track, then loads the tab list. Each tab is
 * a TempMusicFragment that gets its own list URL and the shared musicSelectListener. A pick
 * returns the path, duration and online string with result code 1001 and closes the screen.
 */
package com.cyranor.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.TempMusicFragment;
import com.cyranor.video.widget.LoadingView;
import com.google.android.material.tabs.TabLayout;
import com.jalmelio.netlib.request.ResourceApi;

import java.util.ArrayList;
import java.util.List;

import netlib.model.POJO.MusicListPOJO;

import rx.Subscriber;
import rx.Subscription;

/**
 * 音乐选择界面
 */
public class MusicSelectAcitivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * showMusicInfo splits either string on "::"; onlineMusic wins whenever it is non-empty.
     */
    String localMusic;
    String onlineMusic;

    private LoadingView loadingView;

    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private Subscription musicListSubscription;

    // 当前fragment的序列，切换时暂停播放音乐
    private int currentPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localMusic = getIntent().getStringExtra("local_music");
        onlineMusic = getIntent().getStringExtra("onlinemusic");
        setContentView(ResourceIds.LayoutIds.activity_video_music_select);

        TestStatusBar.setRootViewFitsSystemWindows(this, true);
        TestStatusBar.setTranslucentStatus(this);
        TestStatusBar.setStatusBarDarkTheme(this, true);

        viewPager = findViewById(ResourceIds.ViewIds.viewpager);
        tabLayout = findViewById(ResourceIds.ViewIds.tablayout);
        loadingView = findViewById(ResourceIds.ViewIds.loading_dialog_progress);
        // Tapping the loading view after an error retries the request.
        loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {
            @Override
            public void onClicked() {
                loadMusicList();
            }
        });
        findViewById(ResourceIds.ViewIds.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showMusicInfo();
        loadMusicList();
    }

    private void showMusicInfo() {
        String info[] = null;
        // The local string is used only when the online one is null or empty.
        if (!TextUtils.isEmpty(onlineMusic)) {
            info = onlineMusic.split("::");
        } else if (!TextUtils.isEmpty(localMusic)) {
            info = localMusic.split("::");
        }
        if (info != null) {
            // Three parts fill the name, the artist and a circle-cropped cover, so
            // "Song::Singer::url" gives all three. A single part sets only the name, and any other
            // count shows nothing.
            if (info.length == 3) {
                TextView textView = findViewById(ResourceIds.ViewIds.tv_music_name);
                TextView artist = findViewById(ResourceIds.ViewIds.tv_music_artist);
                ImageView imageView = findViewById(ResourceIds.ViewIds.music_cover);
                textView.setText(info[0]);
                artist.setText(info[1]);
                Glide.with(this)
                        .load(info[2])
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            } else if (info.length == 1) {
                TextView textView = findViewById(ResourceIds.ViewIds.tv_music_name);
                textView.setText(info[0]);
            }
        }
    }

    private void loadMusicList() {
        loadingView.showLoading();
        // Each call replaces the stored subscription. A retry only comes after onError, when the
        // previous subscription has already ended.
        musicListSubscription = ResourceApi.getMusicList()
                .subscribe(new Subscriber<MusicListPOJO>() {
                    // The onCompleted override hides the loading view entirely. The onError
                    // override leaves it visible with the error tip, so a click can retry.
                    @Override
                    public void onCompleted() {
                        loadingView.hideLoading();
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.hideLoading();
                        loadingView.setText(ResourceIds.StringIds.loading_view_neterror_tip);
                        loadingView.showNetErrorTip();
                    }

                    @Override
                    public void onNext(MusicListPOJO musicListPOJO) {
                        // A null response or header list builds no tabs, yet onCompleted still
                        // hides the loading view.
                        if (musicListPOJO != null && musicListPOJO.header != null) {
                            populateTabs(musicListPOJO.header);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops callbacks that would otherwise touch the views of a destroyed
        // screen.
        if (musicListSubscription != null && !musicListSubscription.isUnsubscribed()) {
            musicListSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    void populateTabs(ArrayList<MusicListPOJO.HeaderInfo> header) {
        // An empty header list leaves the pager without an adapter.
        if (header.size() > 0) {
            int index = 0;
            final List<Fragment> fragments = new ArrayList<>();
            for (int i = 0; i < header.size(); i++) {
                // These tabs are temporary, because setupWithViewPager below rebuilds the tab row
                // from the adapter.
                tabLayout.addTab(tabLayout.newTab());
                // One fragment per header entry, given that entry's url under "music_url" and the
                // listener that ends this screen.
                TempMusicFragment fragment = new TempMusicFragment();
                Bundle data = new Bundle();
                data.putString("music_url", header.get(i).url);
                fragment.setArguments(data);
                fragment.setListener(musicSelectListener);
                fragments.add(fragment);
            }

            MusicSelectAcitivity.MusicPagerAdapter adapter = new MusicSelectAcitivity.MusicPagerAdapter(this.getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter); //给ViewPager设置适配器
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Leaving a page releases that page's fragment, so going from page 0 to 2
                    // releases fragment 0 and sets currentPage to 2. currentPage starts at 0,
                    // which matches the first page.
                    if(currentPage != position){
                        ((TempMusicFragment)fragments.get(currentPage)).release();
                    }
                    currentPage = position;
                }
            });
            // The adapter supplies no page titles, so after this call the loop below sets each
            // tab's text from the header names.
            tabLayout.setupWithViewPager(viewPager, false);

            for (index = 0; index < header.size(); index++) {
                tabLayout.getTabAt(index).setText(header.get(index).name);
            }
        }
    }

    /**
     * Result code 1001 carries musicpath, duration and onlinemusic back to the caller.
     */
    MusicSelectAcitivity.MusicSelectListener musicSelectListener = new MusicSelectAcitivity.MusicSelectListener() {
        @Override
        public void onMusicSelected(String path, long time, String pathOnline) {
            Intent intent = new Intent();
            intent.putExtra("musicpath", path);
            intent.putExtra("duration", time);
            intent.putExtra("onlinemusic", pathOnline);
            setResult(1001, intent);
            finish();
        }
    };

    public interface MusicSelectListener {
        void onMusicSelected(String path, long time, String pathOnline);
    }

    /**
     * Serves the prebuilt fragment list as it is; no page is created on demand.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MusicPagerAdapter(androidx.fragment.app.FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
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
}
