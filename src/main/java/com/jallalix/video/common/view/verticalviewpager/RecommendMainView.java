/*
 * A child view that plays a vertically paged video feed. It loads more pages as the user reaches
 * the last one, and it pauses or resumes playback around phone calls, dialogs and HomeActivity's
 * paused flag. loadData fetches the first page into a new VerticalVideoPagerAdapter and keeps
 * meta.next. Selecting the last page calls loadMore, which appends the next page. The page
 * transformer picks up the settled page's player as the shared playerManager, which resumePlay,
 * pausePlay, releasePlayer and the call listener all act on. registerObserver subscribes to
 * EventHub for follow updates; destroy removes that subscription and stops call listening.
 */
package com.jallalix.video.common.view.verticalviewpager;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalmelio.account.TokenStore;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.netlib.api.ApiException;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtil;
import com.mx.velbetor.video.player.VideoPlayer;
import com.mx.velbetor.video.view.ExoVideoView;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.play.NewUserGuideListener;
import com.jallalix.video.presentation.play.VideoPlayStateListener;
import com.jallalix.video.util.LogUtils;
import com.zaldator.video.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import rx.Subscriber;

public class RecommendMainView extends RelativeLayout implements ChildViewContract.ChildViewController, Observer {
    private ImageView pauseIcon;
    /**
     * Belongs to whichever page last settled at position 0; the page transformer reassigns it.
     */
    private VideoPlayer playerManager;
    private static final String TAG = "RecommendMainView";
    private VerticalViewPager viewPager;
    private ExoVideoView videoView;
    private ChildViewContract.ChildViewListener listener;
    VideoPlayStateListener togglePlayListener;
    private String url;
    /**
     * When false, the transformer does not auto-start, and new adapters get the flag too.
     * resumePlay sets it back to true.
     */
    public boolean autoPlay = true;
    private boolean dialogShowing;//dialog是否正在显示
    /**
     * While false, the first settled page waits 100 ms and stays paused if a dialog is showing.
     * setFirst(true) skips that check.
     */
    private boolean firstShow;//第一次打开page
    private NewUserGuideListener guideListener;
    private String nextUrl;
    private Boolean loadingMore = false;
    private int showType = 1;
    private VerticalVideoPagerAdapter adapter;
    private PhoneStateListener phoneListener = null;
    private Context context;
    /**
     * Ensures the forced logout for code 10002 runs at most once per instance.
     */
    boolean authFailed;

    public RecommendMainView(Context context) {
        this(context, null);
    }

    public RecommendMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            loadData(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The public entry point: it stores url and showType and loads as a non-initial load, so
     * missing network is always reported.
     */
    public void loadData(String url, int showType) {
        this.url = url;
        this.showType = showType;
        loadData(false);
    }

    private void loadData(final boolean isInit) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {//无网络
            if (isInit) {
                // An initial load reports the error state only when nothing is shown yet, so
                // existing pages stay visible.
                if (adapter == null || adapter.getCount() <= 0)
                    listener.updateState(2, "");
            } else {
                listener.updateState(2, "");
            }
            return;
        }
        RequestHelper.request(url, VideoMainListPOJO.class).subscribe(new Subscriber<VideoMainListPOJO>() {
            @Override
            public void onCompleted() {
                listener.switchState(1);
            }

            @Override
            public void onError(Throwable throwable) {
                if (isInit) {
                    if (adapter == null || adapter.getCount() <= 0)
                        listener.updateState(2, "");
                } else {
                    listener.updateState(2, throwable.getMessage());
                }
                if (throwable instanceof ApiException) {
                    ApiException ex = (ApiException) throwable;
                    // Code 10002 logs the user out, clears the stored and in-memory tokens, and
                    // opens the account screen. This requires the view's Context to be an
                    // Activity, or the cast throws. It returns before the log line below.
                    if (!authFailed && ex.getCode() == 10002) {

                        authFailed = true;
                        AuthFacade.logout(DemoApplication.instance);
                        TokenStore.clearToken();
                        AuthManager.getInstance().setToken("");
                        AuthFacade.startAccountMain((Activity) getContext(), "");//重新登录
                        return;
                    }
                }
                LogUtils.logInfo("", "onInit onError :" + throwable.getMessage());
            }

            @Override
            public void onNext(VideoMainListPOJO model) {
                for (VideoMainItem item : model.list) {
                    item.showType = showType;
                }
                Log.i("double", "=======VideoMainListPOJO====size===" + model.list.size());
                // A fresh adapter replaces every page. A false autoPlay is carried over, so a
                // paused feed stays paused after reloading.
                adapter = new VerticalVideoPagerAdapter(context, model.list);
                if (!autoPlay) adapter.autoPlay = false;
                viewPager.setAdapter(adapter);
                // Empty or null next stops loadMore from fetching further pages.
                nextUrl = model.meta.next;
                // Reattaches the play callback, because setTogglePlayListener may have given it
                // only to the previous adapter.
                if (adapter != null) adapter.setPlayerCallback(togglePlayListener);
                if (guideListener != null) {
                    guideListener.onGuideLoaded(model.act);
                }
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        // Skips when there is no next page or a request is already in flight.
        if (TextUtils.isEmpty(nextUrl) || loadingMore) return;
        loadingMore = true;
        RequestHelper.request(nextUrl, VideoMainListPOJO.class).subscribe(new Subscriber<VideoMainListPOJO>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Clearing the flag lets the next arrival on the last page retry with the same
                // nextUrl.
                loadingMore = false;
            }

            @Override
            public void onNext(VideoMainListPOJO model) {
                for (VideoMainItem item : model.list) {
                    item.showType = showType;
                }
                // Appends to the current adapter instead of replacing it, so the user's position
                // is kept.
                adapter.addItems(model.list);
                nextUrl = model.meta.next;
                // The guard is lifted only after the items and next link are updated.
                loadingMore = false;
            }
        });
    }

    private void initViews() {
        viewPager = findViewById(R.id.listContainer);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pauses the outgoing page's player before the transformer switches to the new
                // one.
                if (playerManager != null) playerManager.pause();

                if (adapter != null) {
                    ArrayList<VideoMainItem> items = adapter.getItems();
                    if (items != null && items.size() > 0) {
                        int size = items.size();
                        // For example, with 10 items, selecting index 9 starts loading the next
                        // page.
                        if (i == size - 1) {//拉取更多
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The transformer runs for every visible page on each scroll step. Only a page
                // resting exactly at the center is handled.
                if (position != 0) return;
                ViewGroup viewGroup = (ViewGroup) page;
                // Every page layout is expected to contain player_cloud_view; without it the next
                // call throws.
                videoView = viewGroup.findViewById(R.id.player_cloud_view);
                videoView.setPading(HomeActivity.dividerBottom);
                playerManager = videoView.getPlayer();
                pauseIcon = viewGroup.findViewById(R.id.player_iv_pause);

                if (playerManager != null) {
                    // While Home is paused, a newly settled page is held paused instead of
                    // started.
                    if (HomeActivity.paused) {
                        playerManager.pause();
                    } else {
                        if (autoPlay) {
                            if (!firstShow) {
                                firstShow = true;
                                // Both runnables are posted with the same 100 ms delay, so they
                                // run in posting order. The start check runs first, then the
                                // progress callback.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!dialogShowing) playerManager.start();
                                    }
                                }, 100);
                            } else {
                                playerManager.start();
                            }

                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (togglePlayListener != null) {
                                        togglePlayListener.onPlayProgress(playerManager, true);
                                    }
                                }
                            }, 100);
                        }
                        if (pauseIcon != null) pauseIcon.setVisibility(GONE);
                    }
                }
            }
        });
        // Call-state listening starts at inflate and lasts until destroy.
        registerPhoneListener();
    }

    public void setFirst(boolean isFirst) {
        this.firstShow = isFirst;
    }

    private void registerPhoneListener() {
        if (phoneListener == null) {
            phoneListener = new CallStateListener(this);
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // destroy unregisters the listener with LISTEN_NONE.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Read only by the delayed first start in the transformer.
     */
    public void setDialogShowing(boolean isShow) {
        this.dialogShowing = isShow;
    }

    /**
     * Besides starting the current player, it re-enables auto-start for this view and the adapter,
     * so later pages play on their own again.
     */
    public void resumePlay() {
        if (playerManager != null) {
            playerManager.start();
        }

        autoPlay = true;
        if (adapter != null) adapter.autoPlay = true;
        if (pauseIcon != null) {
            pauseIcon.setVisibility(GONE);
        }
        if (togglePlayListener != null) {
            togglePlayListener.onPlayProgress(playerManager, true);
        }
    }

    /**
     * Unlike resumePlay, it leaves autoPlay unchanged. With no player it returns before notifying
     * the listener.
     */
    public void pausePlay() {
        if (playerManager == null) return;
        if (playerManager.isPlaying()) {
            playerManager.pause();
        }
        if (togglePlayListener != null) {
            // A null player with false tells the listener that playback has stopped.
            togglePlayListener.onPlayProgress(null, false);
        }
    }

    public void destroy() {
        unregisterObserver();
        releasePlayer();
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    protected void releasePlayer() {
        if (playerManager != null) {
            playerManager.release();
            // Clearing the field makes later pause and resume calls do nothing until a page
            // settles again and supplies a new player.
            playerManager = null;
        }
    }

    /**
     * 注册订阅消息
     */
    public void registerObserver() {
        EventHub.getInstance().addObserver(this);
    }

    /**
     * 取消订阅消息
     */
    public void unregisterObserver() {
        EventHub.getInstance().deleteObserver(this);
    }

    /**
     * 被观察者回调方法
     */
    @Override
    public void update(Observable observable, Object o) {
        // Before the first page loads, or when that load failed, there is no adapter to update.
        if (!(o instanceof UserPOJO) || adapter == null) return;
        UserPOJO user = (UserPOJO) o;
        // The adapter applies the user's follow change to its items.
        adapter.updateFollowState(user);
    }

    /**
     * 刷新关注状态
     */
    public void refreshFollowStatus() {
        Log.i("", "========requestCode====onActivityResultChangeStatus=======");
        try {
            // cacheMap maps author uid strings to a follow flag. For example, the entry "42"→1
            // sets is_fans to 1 on every item whose author uid is 42; any other value sets it to
            // 0.
            if (adapter == null || HomeActivity.cacheMap == null) return;
            ArrayList<VideoMainItem> data = adapter.getItems();
            Boolean isChange = false;
            for (VideoMainItem datum : data) {
                for (Map.Entry<String, Integer> mm : HomeActivity.cacheMap.entrySet()) {
                    Log.i("", "========requestCode=====mm.getKey()======" + mm.getKey() + "====mm.getValue()==" + mm.getValue());
                    if (mm.getKey().equals("" + datum.author.uid)) {
                        if (mm.getValue() == 1) {
                            datum.is_fans = 1;
                        } else {
                            datum.is_fans = 0;
                        }
                        isChange = true;
                    }
                }
            }
            if (isChange) {
                // Pushes the items back only when at least one author matched.
                adapter.setItems(data);
            }
        } catch (Exception ex) {
        }
    }

    public void setTogglePlayListener(VideoPlayStateListener listener) {
        togglePlayListener = listener;
        // Applies to the current adapter now; loadData passes it on to each new adapter.
        if (adapter != null) adapter.setPlayerCallback(listener);
    }

    public void setNewUserGuideListeher(NewUserGuideListener listener) {
        guideListener = listener;
    }

    /**
     * The telephony registration holds this listener, so the view is kept only through a weak
     * reference and can still be collected.
     */
    static class CallStateListener extends PhoneStateListener {

        // The view, not its player: the player is made later and changes with each page.
        WeakReference<RecommendMainView> viewRef;
        /**
         * Records whether the current call paused playback, so the idle state does not start a
         * video the user had paused.
         */
        boolean pausedByCall;

        public CallStateListener(RecommendMainView view) {
            viewRef = new WeakReference<RecommendMainView>(view);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            RecommendMainView view = viewRef.get();
            // The player is looked up on each call-state change, so it follows the current page.
            VideoPlayer player = view == null ? null : view.playerManager;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: //空闲状态
                    // Only a video the call paused plays again, and not while Home is away (its resume restarts it).
                    if (player != null && pausedByCall && !HomeActivity.paused) {
                        player.start();
                    }
                    // Reset on idle so the next call starts fresh.
                    pausedByCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //摘机状态 接打电话
                case TelephonyManager.CALL_STATE_RINGING: //响铃状态
                    // Ringing and off-hook are handled the same way; only a playing video is
                    // paused and marked.
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        pausedByCall = true;
                    }
                    break;
            }
        }
    }
}
