/*
 * Shows videos full screen on a vertical pager, one page per video, and plays the page that
 * settles in place. onCreate fills the list from a single personal-page item, from a deep-link url
 * fetched over the network, or from SharedDataStore with a start position. More pages are appended
 * through nextUrl when the last page is selected. A page transformer takes over the settled page's
 * player, and playStateListener polls its progress every 30 ms. A call-state listener and an
 * EventHub observer live from onCreate to onDestroy.
 */
package com.jallalix.video.presentation.play.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.cyranor.utilslibrary.statusbar.TestStatusBar;
import com.cyranor.video.widget.LineLoadingView;
import com.cyranor.video.widget.LineProcessView;
import com.jalmelio.netlib.request.RequestHelper;
import com.mx.velbetor.video.player.VideoPlayer;
import com.mx.velbetor.video.view.ExoVideoView;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.common.view.verticalviewpager.VerticalVideoPagerAdapter;
import com.jallalix.video.common.view.verticalviewpager.VerticalViewPager;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.play.VideoPlayStateListener;
import com.jallalix.video.presentation.play.fragment.DanmakuFragment;
import com.jallalix.video.presentation.play.pojo.PlayInfoPOJO;
import com.jallalix.video.presentation.play.views.VideoView;
import com.jallalix.video.util.ScreenUtils;
import com.jallalix.video.util.SharedDataStore;
import com.zaldator.video.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import rx.Subscriber;

/**
 * 视频播放详情
 */
public class PlayerDetailActivity extends ChannelActivity implements Observer {


    /**
     * The player of the page currently in place. It is replaced by the page transformer on each
     * settle and read by the lifecycle methods and the call listener.
     */
    private VideoPlayer player;


    private DanmakuFragment danmakuFragment;

    private VideoView videoView;
    //播放
    private PlayInfoPOJO playInfo;
    //音量管理
    private AudioManager audioManager;
    /**
     * This and the next two fields are read and cleared by updatePlayerState. Playback resumes
     * there only when resumeOnUnlock is set and both locks are clear.
     */
    private boolean leftGestureLock;
    private boolean rightGestureLock;
    private boolean resumeOnUnlock;
    //播放进度
    private LineProcessView processView;
    //加载中
    private LineLoadingView loadingView;
    private VerticalViewPager verticalViewPager;
    //滑动adapter
    private VerticalVideoPagerAdapter pagerAdapter;
    //播放view
    private ExoVideoView exoVideoView;
    //视频列表
    private ArrayList<VideoMainItem> videoList;
    /**
     * Value stamped on every item fetched from the network before it is added to the adapter.
     */
    private int showType = 1;
    //来自push标识
    private boolean fromPush;
    //加载中标识
    private Boolean loadingMore = false;
    /**
     * URL of the next page to fetch. Empty or null means there is nothing more to load.
     */
    private String nextUrl;
    private NetErrAndLoadView netErrAndLoadView;
    /**
     * Page shown first. It is read from the intent only on the SharedDataStore path and is 0
     * otherwise.
     */
    private int initialPosition;
    private boolean fromMine;
    private int currentPosition;
    /**
     * Makes only the very first player start wait 100 ms.
     */
    private boolean firstPageShown;
    private PhoneStateListener phoneStateListener = null;
    /**
     * Runs the progress loop on the main thread. removeCallbacksAndMessages(null) on it cancels
     * the loop.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    VideoPlayStateListener playStateListener = new VideoPlayStateListener() {
        @Override
        public void onPlayProgress(final VideoPlayer player, final boolean playing) {
            // Each report first resets the bar and hides the loader. It then cancels any loop left
            // on mainHandler, so only one loop polls at a time.
            processView.setCurrentPogress(0);
            loadingView.setVisibility(View.GONE);
            //取消其他全部消息
            mainHandler.removeCallbacksAndMessages(null);
            // A null player stops after that reset, leaving no loop running.
            if (player == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The playing flag is fixed when reported. false ends the loop; true keeps the
                    // runnable rescheduling itself every 30 ms until a later report or onDestroy
                    // cancels it.
                    if (!playing) {
                        mainHandler.removeCallbacksAndMessages(null);
                    } else {
                        if (player != null && player.isPlaying()) {
                            int position = player.getCurrentPosition();
                            int duration = player.getDuration();
                            // Progress is an integer percentage: at 15000 ms of a 60000 ms video,
                            // 15000*100/60000 = 25.
                            processView.setCurrentPogress(position * 100 / duration);
                            // The loader stays visible while position is 0 or below and is hidden
                            // once playback moves past the start.
                            if (position > 0 && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            } else if (position <= 0) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                        mainHandler.postDelayed(this, 30);
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById in initPlayerViews. parseIntentData runs
        // before the branch below because fromPush comes from it.
        super.onCreate(savedInstanceState);
        setTopInset(ScreenUtils.getStatusBarHeight(this));
        setPageName("/play/");
        setContentView(R.layout.tm_play_detail_main);

        TestStatusBar.setImmersive(this);
        // Keeps the screen from turning off while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        parseIntentData();
        if (HomeActivity.lightStatusBar) {
            TestStatusBar.setLightMode(this, true);
        } else {
            TestStatusBar.setLightMode(this, false);
        }
        TestStatusBar.setStatusBarColor(this, Color.TRANSPARENT);

        Log.e("alext", "fromPush = " + fromPush + ",nextUrl = " + nextUrl);
        fromMine = getIntent().getBooleanExtra("from_mine", false);
        // On this path the list holds at most the one item passed in, and initialPosition stays 0.
        if (fromMine) {
            VideoMainItem item = getIntent().getParcelableExtra("mine_content");
            videoList = new ArrayList<VideoMainItem>();
            if (item != null) {
                videoList.add(item);
            }
            initPlayerViews();
            netErrAndLoadView.setVisibility(View.GONE);
            scrollToInitial();
        } else if (fromPush) {
            videoList = new ArrayList<>();
            initPlayerViews();
            loadFromUrl();
        } else {
            // The list must be loaded before initPlayerViews, because the adapter is built from
            // videoList there.
            loadFromIntent();
            initPlayerViews();
            netErrAndLoadView.setVisibility(View.GONE);
            scrollToInitial();
        }
        //监听电话
        registerPhoneListener();
        //注册监听
        EventHub.getInstance().addObserver(this);


        // Fetched last; onKeyDown relies on it for the volume keys.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }


    private void parseIntentData() {
        // Only a launch URI carrying a non-empty url query parameter counts as push. With no URI,
        // fromPush stays false.
        Uri uri = getIntent().getData();
        if (uri != null) {
            nextUrl = uri.getQueryParameter("url");
            fromPush = !TextUtils.isEmpty(nextUrl);
        }
    }

    private void loadFromIntent() {
        Intent intent = getIntent();
        try {
            // The list comes from SharedDataStore under videoUrlList, not from the intent. Any
            // exception, such as a failed cast, is swallowed and leaves the remaining fields
            // unchanged.
            videoList = (ArrayList<VideoMainItem>) SharedDataStore.getInstance().get("videoUrlList");
            initialPosition = intent.getIntExtra("txlive_info_position", 0);
            nextUrl = intent.getStringExtra("txlive_info_nexturl");
            Log.i("double", "mVerticalViewPager, onPageScrolled position ==fff====loadmore==initNewDatas===" + nextUrl);
        } catch (Exception e) {
        }
    }


    private void initPlayerViews() {

        ClickBinder.bind(this.findViewById(R.id.player_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        processView = findViewById(R.id.sqareProcess);
        loadingView = findViewById(R.id.lineLoadingView);
        verticalViewPager = findViewById(R.id.mainView);
        // Selecting a page pauses the previous player at once. The new one is started by the
        // transformer once its page settles.
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (player != null) {
                    player.pause();
                }
                if (pagerAdapter != null) {
                    Log.i("double", "mVerticalViewPager, onPageSelected position = " + position);
                    ArrayList<VideoMainItem> items = pagerAdapter.getItems();
                    // Reaching the last page triggers the next fetch unless one is already
                    // running. With 10 items, selecting index 9 calls loadNextPage.
                    if (!loadingMore && items != null && items.size() > 0 && position == items.size() - 1) {
                        loadNextPage();
                    }

                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        verticalViewPager.setPageTransformer(false, new
                ViewPager.PageTransformer() {
                    //监听跳转页面的操作
                    @Override
                    public void transformPage(View page, float position) {
                        // Only the page exactly in place (offset 0) is handled, so partly scrolled
                        // pages never start.
                        if (position != 0) {
                            return;
                        }
                        // The settled page's ExoVideoView and its player replace the previous ones
                        // in exoVideoView and player.
                        ViewGroup group = (ViewGroup) page;
                        exoVideoView = group.findViewById(R.id.player_cloud_view);
                        exoVideoView.setPading(HomeActivity.dividerBottom);
                        player = exoVideoView.getPlayer();
                        if (player != null) {
                            // The very first start is posted 100 ms later on the page; later
                            // settles start at once.
                            if (!firstPageShown) {
                                firstPageShown = true;
                                group.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.start();
                                    }
                                }, 100);
                            } else {
                                player.start();
                            }
                        }
                    }
                });


        // 适配数据
        pagerAdapter = new VerticalVideoPagerAdapter(PlayerDetailActivity.this, videoList);
        // The adapter is built from videoList as it stands now. Later pages reach it through
        // addItems.
        pagerAdapter.setCommentVisible(true);

        pagerAdapter.setFromMine(fromMine);
        //添加
        verticalViewPager.setAdapter(pagerAdapter);


        //net 失败点击
        netErrAndLoadView = findViewById(R.id.netErrAndLoad);
        initComponentView(netErrAndLoadView);
        initContentView(verticalViewPager, verticalViewPager);

        // 播放进度回调
        pagerAdapter.setPlayerCallback(playStateListener);


    }


    private void loadFromUrl() {

        // With no URL nothing is requested and loadingMore stays false.
        if (TextUtils.isEmpty(nextUrl)) {
            return;
        }
        // loadingMore keeps loadNextPage from starting while this first fetch runs.
        loadingMore = true;

        String url = nextUrl;
        Log.i("double", "mVerticalViewPager, onPageScrolled position ==fff====loadmore==loadurl===" + url);

        RequestHelper.request(url, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // A failed request moves the page to state 2 and frees the flag so later
                        // loads can run.
                        switchState(2);
                        loadingMore = false;


                    }

                    @Override
                    public void onNext(VideoMainListPOJO videoMainListPOJO) {
                        // An empty or missing list shows the no-data text and returns before
                        // nextUrl or the flag are updated.
                        if (videoMainListPOJO == null ||
                                videoMainListPOJO.list == null || videoMainListPOJO.list.size() == 0) {
                            updateState(2, getResources().getString(R.string.tm_page_no_data_tips));
                            return;
                        }
                        switchState(1);

                        // Each item gets showType before being appended. meta.next then becomes
                        // the next page URL, so an empty next ends paging.
                        for (VideoMainItem item : videoMainListPOJO.list) {
                            item.showType = showType;
                        }
                        pagerAdapter.addItems(videoMainListPOJO.list);

                        nextUrl = videoMainListPOJO.meta.next;
                        loadingMore = false;
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }

    private void loadNextPage() {
        Log.i("double", "mVerticalViewPager, onPageScrolled position ==fff====loadmore===nextUrl=======nextUrl===" + nextUrl);

        // An empty nextUrl means the end was reached. The user gets a short toast and no request
        // is made.
        if (TextUtils.isEmpty(nextUrl)) {
            Toast.makeText(PlayerDetailActivity.this, "木有更多了", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingMore = true;
        RequestHelper.request(nextUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the flag is cleared, so selecting the last page again retries
                        // the fetch.
                        loadingMore = false;
                        Toast.makeText(PlayerDetailActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(VideoMainListPOJO videoMainListPOJO) {
                        for (VideoMainItem item : videoMainListPOJO.list) {
                            item.showType = showType;
                        }
                        pagerAdapter.addItems(videoMainListPOJO.list);

                        nextUrl = videoMainListPOJO.meta.next;
                        loadingMore = false;
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }


    private void registerPhoneListener() {
        // The listener is created once and kept, so onDestroy can unregister the same instance
        // with LISTEN_NONE.
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneCallListener(this);
        }
        ((TelephonyManager)
                getApplicationContext().getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void scrollToInitial() {
        verticalViewPager.setCurrentItem(initialPosition);
    }

    public void onGestureLeft() {
        // 跳转至作者页面
        if (playInfo != null && playInfo.video.author != null) {
            handleTarget(playInfo.video.author);
            // The slide-in animation is applied after handleTarget has started the author page.
            overridePendingTransition(R.anim.self_in_left, 0);
            AnalyticsHelper.onEvent(this, "px_play_GestureLeft");
        }
    }

    public void onDoubleTap() {
        // A double tap likes through danmakuFragment and is logged. With no fragment, nothing
        // happens.
        if (danmakuFragment != null) {
            danmakuFragment.onLikeClicked();
            AnalyticsHelper.onEvent(this, "px_play_DoubleTap");
        }
    }

    public void onSingleTap() {
        // A single tap clears the left lock when videoView is not locked, then toggles the info
        // panel.
        if (videoView != null && !videoView.isLocked()) {
            updatePlayerState(true);
        }
        if (danmakuFragment != null) {
            danmakuFragment.toggleInfoPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only the current page's player.
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop is cancelled before the player is released, so it cannot poll a
        // released player.
        mainHandler.removeCallbacksAndMessages(null);
        releasePlayer();

        // Unregistered from the same application-context TelephonyManager used in
        // registerPhoneListener.
        if (phoneStateListener != null) {
            ((TelephonyManager) (getApplicationContext().getSystemService(TELEPHONY_SERVICE))).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        // EventHub holds its observers, so the activity is removed here.
        EventHub.getInstance().deleteObserver(this);
    }

    protected void releasePlayer() {
        if (player != null) {
            // Nulling player lets later readers, such as the call listener, see that no player is
            // active.
            player.release();
            player = null;
        }
    }

    @Override
    protected void navigateBack() {
        // This local currentPosition comes from the launch extras, not from the field set on page
        // change. A value of 0, or a missing extra, sets no result; any other value is returned
        // with result code 102.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int currentPosition = bundle.getInt("position");
            if (currentPosition != 0) {
                Intent data = new Intent();
                data.putExtra("position", currentPosition);
                setResult(102, data);
            }
        }
        super.navigateBack();
        overridePendingTransition(0, R.anim.self_out_right);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
        overridePendingTransition(0, R.anim.self_out_right);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void updatePlayerState(boolean left) {
        // Each side proceeds only if its lock was set, and then clears it. With both locked, a
        // left call clears left but does not resume; a following right call clears right and
        // resumes.
        if (left) {
            if (!leftGestureLock) {
                return;
            }
            leftGestureLock = false;
        } else {
            if (!rightGestureLock) {
                return;
            }
            rightGestureLock = false;
        }

        if (videoView != null) {
            if (resumeOnUnlock && !rightGestureLock && !leftGestureLock) {
                // After resuming, danmakuFragment is told state 4.
                videoView.resume();
                danmakuFragment.onPlayStateChanged(4);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only UserPOJO notifications are handled. They update follow state across the adapter's
        // items.
        if (!(arg instanceof UserPOJO)) {
            return;
        }
        UserPOJO pojo = (UserPOJO) arg;
        pagerAdapter.updateFollowState(pojo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("bobdev", "========requestCode===========" + requestCode);
        // Follow changes for request 1001 come from HomeActivity.cacheMap, keyed by author uid as
        // a string. With {"42": 1}, every item by uid 42 gets is_fans 1, and any other value gives
        // 0.
        if (requestCode == 1001) {
            try {
                Boolean isChanged = false;
                if (pagerAdapter != null) {
                    if (HomeActivity.cacheMap != null) {
                        ArrayList<VideoMainItem> items = pagerAdapter.getItems();
                        for (VideoMainItem item : items) {
                            for (Map.Entry<String, Integer> mm : HomeActivity.cacheMap.entrySet()) {
                                Log.i("bobdev", "========requestCode=====mm.getKey()======" + mm.getKey() + "====mm.getValue()==" + mm.getValue());
                                if (item.author != null && mm.getKey().equals("" + item.author.uid)) {
                                    if (mm.getValue() == 1) {
                                        item.is_fans = 1;
                                    } else {
                                        item.is_fans = 0;
                                    }
                                    isChanged = true;
                                }
                            }
                        }
                        // The adapter is refreshed only if at least one item matched. Any
                        // exception drops the whole update.
                        if (isChanged) {
                            Log.i("bobdev", "========requestCode=====list======");
                            pagerAdapter.setItems(items);

                        }

                    }

                }

            } catch (Exception e) {

            }

        }
    }


    /******************音量键监听*******************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys change the music stream with a sound and return true, so the default key
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_PLAY_SOUND);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_PLAY_SOUND);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }


    /**
     * Pauses the current player while a call rings or is active, and starts it again when the line
     * goes idle. The weak reference keeps the telephony registration from holding the activity.
     */
    static class PhoneCallListener extends PhoneStateListener {
        WeakReference<PlayerDetailActivity> activityRef;

        /** Reads the activity's player at each call, as the player changes with the page. */
        public PhoneCallListener(PlayerDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // If the activity has been collected, player is null and each state change does
            // nothing.
            VideoPlayer player = activityRef.get() == null ? null : activityRef.get().player;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.start();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null) {
                        player.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void initViews() {

    }


}
