/*
 * Hosts the main tabbed screen, where a bottom bar switches between a video feed, a category page,
 * a message page and a user page. Each page is a fragment in the home_page container that is added
 * once and then hidden or shown rather than recreated; the message and user tabs first send
 * logged-out users to the account screen. onCreate registers the auth receiver and may overlay a
 * splash fragment, then defers view binding and fragment setup to a post on the decor view, and
 * the splash is removed 1500 ms after that. The feed reports playback to playListener, which
 * drives a progress bar and a buffering bar through a 30 ms polling loop on mainHandler. Login
 * changes arrive in onAuthStateChanged and unread-count changes through the MessageCounter
 * observer, and both refresh the affected pages, while the lifecycle callbacks pause or resume the
 * feed player and send one bucketed stay-time report.
 */
package com.jallalix.video.presentation.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.cyranor.video.widget.LineLoadingView;
import com.cyranor.video.widget.LineProcessView;
import com.getui.YouthGetuiPush;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.mx.velbetor.video.player.VideoPlayer;
import com.umeng.analytics.MobclickAgent;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.common.fragment.HomeFragment;
import com.jallalix.video.misc.downapp.AppUpdater;
import com.jallalix.video.misc.downapp.manager.DownAppUpdater;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.presentation.entry.SplashFragment;
import com.jallalix.video.presentation.home.modes.CategoryFragment;
import com.jallalix.video.presentation.home.modes.UserFragment;
import com.jallalix.video.presentation.message.MessageCounter;
import com.jallalix.video.presentation.message.main.MessageMainFragment;
import com.jallalix.video.presentation.message.pojo.MessageEvent;
import com.jallalix.video.presentation.play.VideoPlayStateListener;
import com.jallalix.video.push.PermissionDialog;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.util.NotificationSettingsNavigator;
import com.jallalix.video.util.PrefsUtils;
import com.jallalix.video.util.SystemBarUtils;
import com.jallalix.video.ui.ClickBinder;
import com.zaldator.video.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class HomeActivity extends ChannelActivity implements MxAuthStateReceiver.AuthStateListener, Observer {
    /**
     * Static, so the last back-press time outlives a single instance; the start value -1 makes the
     * first press always show the toast.
     */
    private static long lastBackPressTime = -1;
    private TextView tabMainText, tabModeText, tabUserText, tabMessageText;
    private ImageView tabMainImage, tabModeImage, tabUserImage, tabMessageImage, messageDot;
    private View bottomTabLayout, tabDivider;
    /**
     * Public static map that handleBackPress clears and sets to null on exit, so any reader must
     * handle null.
     */
    public static Map<String, Integer> cacheMap = new HashMap<String, Integer>();
    CategoryFragment modeFragment;
    UserFragment userFragment;
    private SplashFragment splashFragment;
    HomeFragment videoFragment;
    MessageMainFragment messageFragment;
    /**
     * The page now shown in home_page; switchFragment hides it on the next change and does nothing
     * when asked to switch to it.
     */
    Fragment currentFragment;
    /**
     * Read from the launching intent; when true the user tab opens first and no splash fragment is
     * added.
     */
    private boolean switchToUser;
    /**
     * playListener stops its progress updates whenever this is false, so it must be true only
     * while the feed is the visible tab.
     */
    private Boolean videoTabActive = false;
    private AudioManager audioManager;
    private LineProcessView progressView;//首页进度条
    private LineLoadingView loadingView;//首页缓冲条
    private Context context;
    /**
     * Bottom edge of the tab divider, read in bindViews and used by updateLayoutMode; it stays 0
     * until bindViews runs, and getBottom also returns 0 before the divider is laid out.
     */
    public static int dividerBottom;
    /**
     * Used only for the progress polling loop; playListener removes all of its callbacks, so
     * anything else posted here would be dropped by those clears.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static mirror of the pause state, true at start and flipped in onResume and onPause.
     */
    public static boolean paused = true;
    private MxAuthStateReceiver authReceiver;
    private UserAuthInfo userAuthInfo;
    SettingManager prefManager;
    /**
     * Static; updateLayoutMode sets it to false when a 9:16 video fits above the tab bar, and
     * setTabStyle reads it to choose the status-bar style on the video tab.
     */
    public static boolean lightStatusBar = true;
    /**
     * 统计相关
     */
    long pageStartTime;
    /**
     * Lets onResume skip the stay-time report on the resume that directly follows onCreate.
     */
    boolean skipFirstResume;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("/home/");
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_scrolling);
        TestStatusBar.setTransparent(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The stay-time clock starts here, and only a later resume reports it.
        skipFirstResume = true;
        pageStartTime = System.currentTimeMillis();
        context = this;
        AnalyticsHelper.onEventWithParams(context, "Start_yyapp", "from", "home");
        // Must run before any tab action, because showUserTab and showMessageTab read userAuthInfo
        // without a null check.
        initAuth();
        switchToUser = getIntent().getBooleanExtra("switch_to_user", false);
        // The splash overlay goes into home_splash only on a normal launch; dismissSplash removes
        // it later.
        if (!switchToUser) {
            splashFragment = new SplashFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.home_splash, splashFragment).commitAllowingStateLoss();
        }
        // Views and fragments are set up in this posted runnable, after onCreate returns, so every
        // field assigned in bindViews stays null until it runs.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                prefManager = SettingManager.getInstance();
                bindViews();
                setupTabClicks();
                if (switchToUser) {
                    initUserFragment();
                    // The "user" tag lets initUserFragment find this fragment again through the
                    // fragment manager.
                    getSupportFragmentManager().beginTransaction().add(R.id.home_page, userFragment, "user").commitAllowingStateLoss();
                    currentFragment = userFragment;
                    selectUserTab();
                } else {
                    initVideoFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.home_page, videoFragment, "video").commitAllowingStateLoss();
                    selectMainTab();
                    videoTabActive = true;
                    // currentFragment has to be set here because switchFragment hides it on the
                    // first tab change.
                    currentFragment = videoFragment;
                }
                /**
                 * 检查更新
                 */
                DownAppUpdater.checkUpdateSilently(HomeActivity.this);
                /**
                 * 首页启动图消失
                 */
                dismissSplash(1500);
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        checkPermissions();

        recordDailyEntry();

        // update runs on every change MessageCounter reports, and onDestroy removes this observer
        // again.
        MessageCounter.getInstance().addObserver(this);

    }


    /**
     * Skips the super call, so the default instance-state saving of the activity does not run.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void checkPermissions() {
        boolean fineLocationState = PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationState = PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean storageState = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean phoneStateState = PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
        boolean installState = PermissionUtils.hasPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // If any one permission is missing, all five are requested again together under code
        // 10086. REQUEST_INSTALL_PACKAGES is listed first, so its result lands at index 0 of
        // grantResults.
        if (!coarseLocationState || !fineLocationState || !storageState || !phoneStateState || !installState) {
            //动态申请权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            }, 10086);
        }
    }

    /**
     * Compares the stored day with Date.getDate, which gives only the day of the month (1 to 31).
     * When they differ, the notification dialog is shown if notifications are off, and today is
     * stored. For example, a visit on the 5th followed by the next one on the 5th of the following
     * month matches, so nothing is shown.
     */
    private void recordDailyEntry() {
        int today = new Date().getDate();
        if (PrefsUtils.getInt(this, "lastenterhomeday", -1) != today) {
            if (!NotificationSettingsNavigator.isEnabled(this)) {
                PermissionDialog.create(this, "home").show();
            }
            PrefsUtils.putInt(this, "lastenterhomeday", today);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the result arrays are empty when the request was interrupted
        if (requestCode == 10086 && grantResults.length > 0) {
            // Index 0 holds the result for REQUEST_INSTALL_PACKAGES, the first entry in the array
            // from checkPermissions.
            int installResult = grantResults[0];
        }
    }

    /**
     * Reuses a fragment the manager already holds under the tag "user", or creates one. If the
     * found fragment is still added, it is removed so the caller can add it again under the same
     * tag.
     */
    private void initUserFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("user");
        if (f == null) {
            userFragment = new UserFragment();
        } else {
            userFragment = (UserFragment) f;
            if (userFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(userFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Same reuse-or-create pattern as initUserFragment, under the tag "mode".
     */
    private void initModeFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("mode");
        if (f == null) {
            modeFragment = new CategoryFragment();
        } else {
            modeFragment = (CategoryFragment) f;
            if (modeFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(modeFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * A timeout of 0 removes the splash at once; any other value removes it after that many
     * milliseconds through the decor view. A null splashFragment means the splash was already
     * dismissed or never shown, so repeated calls do nothing.
     */
    public void dismissSplash(long timeout) {
        if (splashFragment != null) {
            if (timeout == 0) {
                if (splashFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(splashFragment).commitAllowingStateLoss();
                }
                splashFragment = null;
            } else {
                this.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a call with 0 may have removed the splash during
                        // the delay.
                        if (splashFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(splashFragment).commitAllowingStateLoss();
                        }
                        splashFragment = null;
                    }
                }, timeout);
            }
        }
    }

    /**
     * Must run before any tab selection or playback callback, because those methods use these
     * fields without null checks.
     */
    private void bindViews() {
        messageDot = (ImageView) findViewById(R.id.home_tab_message_dot);
        tabMainText = findViewById(R.id.home_tab_main_tv);
        tabModeText = (TextView) findViewById(R.id.home_tab_mode_tv);
        tabMessageText = (TextView) findViewById(R.id.home_tab_message_tv);
        tabUserText = (TextView) findViewById(R.id.home_tab_user_tv);
        tabMainImage = findViewById(R.id.home_tab_main_img);
        tabModeImage = (ImageView) findViewById(R.id.home_tab_mode_img);
        tabMessageImage = (ImageView) findViewById(R.id.home_tab_message_img);
        tabUserImage = (ImageView) findViewById(R.id.home_tab_user_img);
        bottomTabLayout = findViewById(R.id.home_bottom_tab_layout);
        tabDivider = findViewById(R.id.home_tab_divider);
        progressView = findViewById(R.id.sqareProcess);//进度条
        loadingView = findViewById(R.id.lineLoadingView);//缓冲条
        // Read just before updateLayoutMode, which depends on it.
        dividerBottom = tabDivider.getBottom();
        updateLayoutMode();
    }

    private void setupTabClicks() {
        ClickBinder.bind(findViewById(R.id.home_mode_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "yy_home_homebtn_click_100");
                videoTabActive = true;
                showModeTab();
            }
        });

        ClickBinder.bind(findViewById(R.id.home_user_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserTab();
            }
        });

        ClickBinder.bind(findViewById(R.id.home_video_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoTab();
            }
        });

        ClickBinder.bind(findViewById(R.id.home_message_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageTab();
            }
        });
    }

    /**
     * A logged-out user goes to the account screen and the shown page stays as it is. A logged-in
     * user gets the message fragment, reused under the tag "message" or created once, followed by
     * the tab highlight and a white status bar.
     */
    private void showMessageTab() {
        videoTabActive = false;
        if (!userAuthInfo.isLogin()) {
            AuthFacade.startAccountMain(this, "metab");
        } else {
            if (messageFragment == null) {
                Fragment f = getSupportFragmentManager().findFragmentByTag("message");
                if (f == null) {
                    messageFragment = new MessageMainFragment();
                } else {
                    messageFragment = (MessageMainFragment) f;
                    if (messageFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().remove(messageFragment).commitAllowingStateLoss();
                    }
                }
            }
            switchFragment(currentFragment, messageFragment, "message");
            selectMessageTab();
            TestStatusBar.setColor(this, Color.WHITE);
        }
    }

    /**
     * The category page is created on the first visit and kept, so later visits only show it
     * again.
     */
    private void showModeTab() {
        videoTabActive = false;
        if (modeFragment == null) {
            initModeFragment();
        }
        switchFragment(currentFragment, modeFragment, "mode");
        selectModeTab();
        TestStatusBar.setColor(this, Color.WHITE);
    }

    private void initVideoFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("video");
        if (f == null) {
            videoFragment = HomeFragment.newInstance("/index/list", 13);
        } else {
            videoFragment = (HomeFragment) f;
            if (videoFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(videoFragment).commitAllowingStateLoss();
            }
        }
        // Set on both the new and the reused path, so either fragment drives the progress and
        // buffering bars.
        videoFragment.setTogglePlayListener(playListener);
    }

    private void showVideoTab() {
        videoTabActive = true;
        if (videoFragment == null) {
            initVideoFragment();
        }
        switchFragment(currentFragment, videoFragment, "video");
        selectMainTab();
        // The video tab sets a transparent status bar, while every other tab sets white.
        TestStatusBar.setColor(this, Color.TRANSPARENT);
    }

    private void showUserTab() {
        videoTabActive = false;
        MobclickAgent.onEvent(context, "yy_home_minebtn_click_100");
        if (!userAuthInfo.isLogin()) {
            AuthFacade.startAccountMain(this, "metab");
        } else {
            videoTabActive = false;
            if (userFragment == null) {
                initUserFragment();
            }
            selectUserTab();
            AnalyticsHelper.onEvent(this, "px_user");
            switchFragment(currentFragment, userFragment, "user");
        }
        // Runs on both branches, so the status bar turns white even when the user is sent to log
        // in and the shown tab does not change.
        TestStatusBar.setColor(this, Color.WHITE);


    }

    /**
     * 主页播放状态
     */
    VideoPlayStateListener playListener = new VideoPlayStateListener() {
        // Each callback first resets the progress bar to 0, hides the buffering bar and clears
        // mainHandler, so at most one polling loop runs at a time. It returns early when the feed
        // tab is not active or the player is null; otherwise it posts a runnable that reposts
        // itself every 30 ms.
        @Override
        public void onPlayProgress(VideoPlayer player, boolean start) {
            progressView.setCurrentPogress(0);
            loadingView.setVisibility(View.GONE);
            mainHandler.removeCallbacksAndMessages(null);
            if (!videoTabActive) {
                return;
            }
            if (player == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With start false the runnable clears the handler and returns without
                    // reposting, which ends the loop.
                    if (!start) {
                        mainHandler.removeCallbacksAndMessages(null);
                        return;
                    } else {
                        // While the player is not playing nothing is updated, but the loop keeps
                        // polling.
                        if (player != null && player.isPlaying()) {
                            int currentPosition = player.getCurrentPosition();
                            int duration = player.getDuration();
                            // Integer percentage: for example, 15000 ms of 60000 ms gives 15000 *
                            // 100 / 60000 = 25.
                            progressView.setCurrentPogress(currentPosition * 100 / duration);
                            // The buffering bar shows while the position is 0 or less and hides
                            // once playback moves past 0.
                            if (currentPosition > 0 && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            } else if (currentPosition <= 0) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Reposts this same runnable, so polling continues until the next callback or
                    // a start false clears the handler.
                    mainHandler.postDelayed(this, 30);
                }
            });

        }
    };

    /**
     * Only the video tab uses the white icon set. The three other tabs use the unselect icons with
     * their own icon selected.
     */
    private void selectMainTab() {
        tabMainImage.setImageResource(R.drawable.home_tab_main_selected);
        tabModeImage.setImageResource(R.drawable.home_tab_mode_white);
        tabMessageImage.setImageResource(R.drawable.home_tab_message_white);
        tabUserImage.setImageResource(R.drawable.home_tab_mine_white);
        setTabStyle(true);
    }

    private void selectUserTab() {
        tabMainImage.setImageResource(R.drawable.home_tab_main_unselect);
        tabModeImage.setImageResource(R.drawable.home_tab_mode_unselect);
        tabMessageImage.setImageResource(R.drawable.home_tab_message_unselect);
        tabUserImage.setImageResource(R.drawable.home_tab_mine_selected);
        setTabStyle(false);
    }

    private void selectMessageTab() {
        tabMainImage.setImageResource(R.drawable.home_tab_main_unselect);
        tabModeImage.setImageResource(R.drawable.home_tab_mode_unselect);
        tabMessageImage.setImageResource(R.drawable.home_tab_message_selected);
        tabUserImage.setImageResource(R.drawable.home_tab_mine_unselect);
        setTabStyle(false);
    }

    private void selectModeTab() {
        tabMainImage.setImageResource(R.drawable.home_tab_main_unselect);
        tabModeImage.setImageResource(R.drawable.home_tab_mode_selected);
        tabMessageImage.setImageResource(R.drawable.home_tab_message_unselect);
        tabUserImage.setImageResource(R.drawable.home_tab_mine_unselect);
        setTabStyle(false);
    }

    /**
     * true gives a transparent bar background with white text, a white divider at 0x80 alpha
     * (about half opacity) and a visible buffering bar. false gives a white bar with black text
     * and divider, hides the buffering bar and always requests a light status bar.
     */
    private void setTabStyle(boolean videoTab) {
        if (videoTab) {
            if (lightStatusBar) {
                TestStatusBar.setLightStatusBar(this, true);
            } else {
                TestStatusBar.setLightStatusBar(this, false);
            }
            bottomTabLayout.setBackground(null);
            tabDivider.setBackgroundColor(0x80FFFFFF);
            tabMainText.setTextColor(0xffffffff);
            tabModeText.setTextColor(0xffffffff);
            tabMessageText.setTextColor(0xffffffff);
            tabUserText.setTextColor(0xffffffff);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            TestStatusBar.setLightStatusBar(this, true);
            bottomTabLayout.setBackgroundColor(0xffffffff);
            tabDivider.setBackgroundColor(0xff000000);
            tabMainText.setTextColor(0xff000000);
            tabModeText.setTextColor(0xff000000);
            tabMessageText.setTextColor(0xff000000);
            tabUserText.setTextColor(0xff000000);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the target is already current; every caller passes currentFragment as
     * from. The target is added under tag on its first use and only shown afterwards, and from is
     * always hidden.
     */
    public void switchFragment(Fragment from, Fragment to, String tag) {
        if (to == currentFragment) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) {

            ft.hide(from).add(R.id.home_page, to, tag).commitAllowingStateLoss();
        } else {
            ft.hide(from).show(to).commitAllowingStateLoss();
        }
        currentFragment = to;
        // Leaving the feed sets player state 1 and entering it sets 0, the same values onPause and
        // onResume use for the feed.
        if (from instanceof HomeFragment) {
            ((HomeFragment) from).setPlayerState(1);
        } else if (to instanceof HomeFragment) {
            if (videoFragment != null) {
                videoFragment.setPlayerState(0);
            }
        }
    }

    @Override
    public void initViews() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to handleBackPress instead of super, so the default back handling does not run
        // for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Two presses within 2000 ms exit. A press more than 2 seconds after the last recorded one
     * shows a toast and records its time: presses at 0 and 1500 ms finish, while presses at 0 and
     * 2500 ms only toast twice. The time is static, so it persists for as long as the process
     * lives.
     */
    private void handleBackPress() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 2000) {
            toast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            if (HomeActivity.cacheMap != null) {
                HomeActivity.cacheMap.clear();
                HomeActivity.cacheMap = null;
            }
        }
    }

    /**
     * On logout it clears unread counts, switches to the video tab and reloads the feed. On login
     * it compares the previous user id with the new one: the same non-zero id only refreshes the
     * user page, while a different id or a previous 0 reloads the user, message and video pages.
     * Previous 42 and new 42 refreshes only; previous 0 and new 42 reloads all three and tags push
     * with "42". info is stored last, so these comparisons see the previous state.
     */
    @Override
    public void onAuthStateChanged(UserAuthInfo info) {
        if (!info.isLogin()) {
            MessageCounter.getInstance().clear();
            showVideoTab();
            if (videoFragment != null) {
                videoFragment.setFirst(false);
                videoFragment.reload();
            }
        } else {
            // 0 stands for no previous user, which includes a null userAuthInfo.
            int userId = 0;
            if (userAuthInfo != null) {
                userId = userAuthInfo.getUser().id;
            }
            int newUserId = info.getUser().id;
            boolean userChanged = userId != newUserId;
            if (!userChanged && userId != 0) {
                if (userFragment != null) {
                    userFragment.refreshUserInfo();
                }
            } else {
                if (userFragment != null) {
                    userFragment.reload();
                }
                if (messageFragment != null) {
                    messageFragment.refresh();
                }
                if (videoFragment != null) {
                    videoFragment.setFirst(false);
                    videoFragment.reload();
                }
            }
            // The push tag is added only for a changed, positive user id.
            if (userChanged && newUserId > 0) {
                YouthGetuiPush.getInstance().addTags(this, new String[]{String.valueOf(newUserId)});
            }
        }
        userAuthInfo = info;
    }



    /**
     * The receiver is built with this activity and filtered on the auth-state broadcast action;
     * onDestroy unregisters it.
     */
    private void initAuth() {
        userAuthInfo = AuthFacade.getUserAuthInfo(this);
        authReceiver = new MxAuthStateReceiver(this);
        IntentFilter filter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
        this.registerReceiver(authReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver and the observer are removed before super.onDestroy, so neither calls back
        // into a destroyed activity.
        if (authReceiver != null) {
            this.unregisterReceiver(authReceiver);
        }
        MessageCounter.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // When the stored "followchange" flag is true, the user page reloads its data on every
        // resume.
        if (userFragment != null && prefManager.getBoolean("followchange", false)) {
            userFragment.refreshData();
        }
        // The feed player resumes only if the feed is the visible page, matching the condition
        // onPause uses to pause it.
        if (videoFragment != null && currentFragment == videoFragment) {
            videoFragment.setPlayerState(0);
        }
        // Only resumes after the first one report stay time.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {

            reportStayTime();
        }
    }

    /**
     * Reports the seconds since onCreate, then zeroes pageStartTime, so each instance sends at
     * most one report. Coming back 75 s after creation sends "(60_90]".
     */
    private void reportStayTime() {
        if (pageStartTime != 0) {
            AnalyticsHelper.onEventWithParams(this, "yy_staytimeOfReco", "time", formatStayTime((int) ((System.currentTimeMillis() - pageStartTime) / 1000)));

            pageStartTime = 0;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if (videoFragment != null && currentFragment == videoFragment) {
            videoFragment.setPlayerState(1);
        }
    }

    /**
     * Refreshes the unread dot first, then passes the notification on for a possible message-page
     * refresh.
     */
    @Override
    public void update(Observable o, Object arg) {
        updateMessageDot();
        handleMessageEvent(o, arg);
    }

    /**
     * Arguments that are not a MessageEvent are ignored, and so is any event while the message
     * page has not been created. Praise, comment, follow and reset actions also skip the refresh.
     */
    private void handleMessageEvent(Observable o, Object arg) {
        if (arg instanceof MessageEvent) {
            if (messageFragment != null) {
                String action = ((MessageEvent) arg).messageActoin;
                if (!"praise".equals(action) && !"comment".equals(action) && !"follow".equals(action) && !"reset".equals(action)) {
                    messageFragment.refresh();
                }
            }
        }
    }

    /**
     * messageDot is null until bindViews runs, so earlier notifications change nothing, and the
     * dot catches up on the next update.
     */
    private void updateMessageDot() {
        if (messageDot != null) {
            messageDot.setVisibility(MessageCounter.getInstance().hasUnread() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // canRequestPackageInstalls exists from API 26 (O). Once installs from this app are
        // allowed, the last update is retried.
        if (requestCode == 10012 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                AppUpdater.retryLastUpdate(this);
            }
        }
    }

    //设置状态栏
    public void updateLayoutMode() {
        // Clears lightStatusBar when a 9:16 video fits above the tab bar. The condition reduces to
        // width / 0.5625 <= dividerBottom - navigation bar height. For example, width 1080 gives
        // 1920; with dividerBottom 2200 and a 130 bar the limit is 2070, so the flag becomes
        // false. Nothing here sets it back to true.
        int screenWidth = DensityUtil.getScreenWidth(this);
        int screenHeight = DensityUtil.getScreenHeight(this);
        float factor = 0.5625f;
        float videoSuggestHeight = screenWidth / factor;
        if (videoSuggestHeight <= (screenHeight - (screenHeight - HomeActivity.dividerBottom + SystemBarUtils.getNavigationBarHeight()))) {
            lightStatusBar = false;
        }
    }

    /**
     * Puts seconds into 30-second buckets written as (lower_upper]: 30 gives "(0_30]" and 95 gives
     * "(90_120]". Values of 0 or less fall in the first bucket, and anything above 180 gives
     * "180+".
     */
    private String formatStayTime(int time) {
        if (time <= 30) {
            return "(0_30]";
        } else if (time <= 60) {
            return "(30_60]";
        } else if (time <= 90) {
            return "(60_90]";
        } else if (time <= 120) {
            return "(90_120]";
        } else if (time <= 150) {
            return "(120_150]";
        } else if (time <= 180) {
            return "(150_180]";
        }
        return "180+";
    }
}
