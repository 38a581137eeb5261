/*
 * Shows a user's home page from a URL passed as the "url" intent extra. loadHome fetches the page,
 * fills the header and toolbar title, builds the tabs on a full load and decides whether the
 * message button appears. bindViews must run first, because it sets the settings store and the
 * views that every load callback writes to. Reloads come from onCreate, onNewIntent, onResume and
 * one specific activity result, and only the onResume reload keeps the existing tabs. As the app
 * bar scrolls, the toolbar switches between two icon sets and shows the title once the header is
 * scrolled away.
 */
package com.jallalix.video.presentation.mine.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.library.auth.util.SharedPrefUtil;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.api.UserApi;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.common.view.appbar.CompatCollapsingToolbarLayout;
import com.jallalix.video.common.view.appbar.CompatToolbar;
import com.jallalix.video.util.ScreenUtils;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.presentation.message.activities.DialogActivity;
import com.jallalix.video.presentation.mine.adapter.TabPagerAdapter;
import com.jallalix.video.presentation.mine.pojo.MineHomePOJO;
import com.jallalix.video.presentation.mine.view.MineHomeHeaderView;
import com.jallalix.video.presentation.search.view.tablayout.TabLayout;
import com.zaldator.video.R;

import java.util.ArrayList;

import rx.Subscriber;

public class MineHomeActivity extends ChannelActivity {

    /**
     * Public so other code can ask for a reload. onResume keeps it only while the shared
     * preference task_refresh_img is also true, and sets it back to false after use.
     */
    public boolean needRefresh = false;
    /**
     * Settings store, assigned in bindViews. Its followchange flag forces a refresh in onResume
     * and is cleared after each load that passes validation.
     */
    SettingManager yun;
    private String className;
    private AppBarLayout appBar;
    private CompatCollapsingToolbarLayout collapsingToolbar;
    private MineHomeHeaderView header;
    private TextView titleText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UniversalImageView homeMessage;
    private TabPagerAdapter tabAdapter;
    private CompatToolbar toolbar;

    public MineHomeActivity() {
        className = MineHomeActivity.class.getName();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.tm_mine_home_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the settings store are bound before the first load, because the load callbacks
        // write to them.
        bindViews();
        loadHome(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so loadHome reads the new intent's url rather than the old
        // one.
        setIntent(intent);
        loadHome(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions must hold. When the preference and needRefresh are both true, the
        // preference is reset to false and the refresh stays requested; in every other case
        // needRefresh is forced to false.
        if ((Boolean.valueOf(SharedPrefUtil.getPrefBoolean(this, "tm_jalmelio", "task_refresh_img", false)))
                && needRefresh) {
            needRefresh = true;
            SharedPrefUtil.savePrefBoolean(this, "tm_jalmelio", "task_refresh_img", false);
        } else {
            needRefresh = false;
        }
        // A reload here passes true so the tab pager is kept. needRefresh is reset so the next
        // resume does not reload again unless asked.
        if (needRefresh || yun.getBoolean("followchange", false)) {
            loadHome(true);
            needRefresh = false;
        }
    }

    /**
     * Returns without a request when offline, after a short toast, or when the intent has no url.
     * With ifRefersh true, only the header, title and message button are updated and the tabs are
     * left as they are.
     */
    private void loadHome(boolean ifRefersh) {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.uy_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String mApiUrl = getIntent().getStringExtra("url");
        if (mApiUrl == null) {
            return;
        }
        UserApi.getMineHome(mApiUrl).subscribe(new Subscriber<MineHomePOJO>() {
            @Override
            public void onCompleted() {
                Log.i("double", "==========MineHomePOJO=========success==");
            }

            @Override
            public void onError(Throwable e) {
                Log.i("double", "==========MineHomePOJO=========onError==");
                toast(e.getMessage());
            }

            @Override
            public void onNext(final MineHomePOJO data) {
                Log.i("double", "==========MineHomePOJO=========next==" + data.header.user.nickname);

                // An incomplete response makes this throw. RxJava's subscribe wrapper passes the
                // exception to onError, which toasts its message, so nothing below runs for that
                // response.
                checkResponse(data);
                // Cleared only after validation passes, so a failed load leaves followchange set
                // and the next onResume tries again.
                yun.putBoolean("followchange", false);

                titleText.setText(data.header.user.nickname);
                header.bindHeader(data.header, MineHomeActivity.this);

                // Tabs are built only on a full load; a refresh keeps the current adapter and its
                // pages.
                if (!ifRefersh) {
                    setupTabs(data.tabs);
                }

                // The page counts as the user's own when the profile uid equals the signed-in
                // user's id. In that case the message button is hidden and the page is tracked as
                // /mineHome/; any other profile is tracked as /othersHome/.
                if (data.header.user.uid == AuthManager.getInstance(MineHomeActivity.this).getAuthInfo().getUser().id) {
                    homeMessage.setVisibility(View.GONE);
                    setPageName("/mineHome/");
                } else {
                    setPageName("/othersHome/");
                    // For another user, the button shows only when the response has a message
                    // config with a non-empty url.
                    if (data.header.message == null || TextUtils.isEmpty(data.header.message.url)) {
                        homeMessage.setVisibility(View.GONE);
                    } else {
                        homeMessage.setVisibility(View.VISIBLE);
                        showMessageButton(data.header.message);
                    }
                }
            }
        });
    }

    /**
     * The listener holds the config it was given, so each successful load replaces it with the
     * latest one. A tap with a null config or an empty url does nothing; otherwise DialogActivity
     * opens with that url.
     */
    private void showMessageButton(final MineHomePOJO.UrlConfig config) {
        homeMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (config == null) {
                    return;
                }
                if (!TextUtils.isEmpty(config.url)) {
                    Intent intent = new Intent(MineHomeActivity.this, DialogActivity.class);
                    intent.putExtra("url", config.url);
                    MineHomeActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Rejects the response when data, header, user, tabs or nickname is null, so the code after
     * this call can read those fields directly.
     */
    private void checkResponse(MineHomePOJO data) {
        if (data == null || data.header == null || data.header.user == null
                || data.tabs == null || data.header.user.nickname == null) {
            throw new RuntimeException("接口数据错误");
        }
    }

    private void setupTabs(ArrayList<MineHomePOJO.TabConfig> tabs) {

        // Each full load creates a new adapter, which replaces the previous set of pages.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(tabAdapter);
        // Keeps up to three pages on each side of the current one alive. With four tabs or fewer,
        // no page is torn down while the user switches between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

        if (tabs.size() > 1) {
            // Each tab is one fifth of the screen width, for example 216 px on a 1080 px screen. A
            // single tab keeps the default width. Set before the tabs are created.
            tabLayout.setTabWidth(ScreenUtils.getScreenWidth(this) / 5);
        }

        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 30002 for request code 30001 triggers a reload. That reload is a full
        // one and rebuilds the tabs.
        if (requestCode == 30001 && resultCode == 30002) {
            loadHome(false);
        }
    }

    @Override
    protected void navigateBack() {
        // 退出动画
        super.navigateBack();
        // Runs after super.navigateBack so it applies to this screen's exit. The 0 gives the
        // screen underneath no enter animation, and this screen leaves with self_out_right.
        overridePendingTransition(0, R.anim.self_out_right);
    }

    /**
     * The four drawables are loaded once and kept by the offset listener. The listener compares
     * them by reference and calls the setters only when the icon set actually changes, not on
     * every scroll offset.
     */
    private void bindViews() {
        Drawable back_common_tm = getResources().getDrawable(R.drawable.common_tm_icon_back);
        Drawable message_top = getResources().getDrawable(R.mipmap.px_mine_home_top_message_normal);
        Drawable back_norm = getResources().getDrawable(R.mipmap.px_mine_home_back_normal);
        Drawable message_norm = getResources().getDrawable(R.mipmap.px_mine_home_message_normal);
        this.yun = SettingManager.getInstance();
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        appBar = findViewById(R.id.appBar);
        header = findViewById(R.id.mineHomeHeader);
        tabLayout = findViewById(R.id.navBar);
        viewPager = findViewById(R.id.pager);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.toolbarTitle);
        homeMessage = findViewById(R.id.homeMessage);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The collapsed style applies when the app bar is only as tall as the toolbar and
                // the header is gone, or when the bar is scrolled up past the toolbar height.
                // Example: with a 150 px toolbar, an offset of -160 is below -150, so the title
                // shows and the top-style icons are used; at -100 the normal icons return and the
                // title hides.
                if ((appBar.getHeight() == toolbar.getHeight() && header.getVisibility() == View.GONE) || verticalOffset < - toolbar.getMeasuredHeight()) {
                    titleText.setVisibility(View.VISIBLE);
                    if (toolbar.getNavigationIcon() != back_common_tm) toolbar.setNavigationIcon(back_common_tm);
                    if (homeMessage.getBackground() != message_top) homeMessage.setBackgroundDrawable(message_top);
                } else {
                    titleText.setVisibility(View.GONE);
                    if (toolbar.getNavigationIcon() != back_norm) toolbar.setNavigationIcon(back_norm);
                    if (homeMessage.getBackground() != message_norm) homeMessage.setBackgroundDrawable(message_norm);
                }
            }
        });


    }
}
