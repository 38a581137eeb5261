/*
 * Plays one video full-screen with a comment overlay. initViews reads the "url" extra and finishes
 * when it is empty. onCreate binds the views and adds a DanmakuFragment, sizes a blurred
 * background and a preview image from the "video" parcelable, then requests play info from that
 * url. showPlayInfo sizes the video, sets its path with looping and hands the info to the
 * fragment. onBufferingUpdate starts playback, gated by two pause flags: one for lifecycle pauses
 * and one for user pauses. Each play-state change goes to the fragment as a code: 2 started, 3
 * paused, 4 resumed, 5 completed.
 */
package com.jallalix.video.presentation.play.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.duanqu.qupaicustomui.utils.NavigationBarUtils;
import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.common.view.bubble.BubbleImageView;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.presentation.play.fragment.DanmakuFragment;
import com.jallalix.video.presentation.play.pojo.PlayInfoPOJO;
import com.jallalix.video.presentation.play.views.PlayProgressBar;
import com.jallalix.video.presentation.play.views.ToastView;
import com.jallalix.video.presentation.play.views.VideoView;
import com.jallalix.video.util.ScreenUtils;
import com.zaldator.video.R;

import rx.Subscriber;
import rx.Subscription;

/**
 * 视屏点击播放
 */
public class VideoPlayerActivity extends ChannelActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,VideoView.PlayStateListener  {
     private RelativeLayout bottomBar;
     private VideoView videoView;
     private View loadingView;
     private PlayProgressBar progressBar;
     /**
      * Null until the play-info request delivers, so onSwipeLeft checks it before reading the
      * author.
      */
     private PlayInfoPOJO playInfo;
    private DanmakuFragment danmakuFragment;
     private UniversalImageView backgroundImage;
     private UniversalImageView previewImage;
     private RelativeLayout videoContainer;
    /**
     * 控制手滑屏幕提示
     */
    private ToastView toastView;
     private ImageView toastImage;

     /**
      * Read once in initFromExtras, so the preview and video sizing in both sizing methods use the
      * same screen size.
      */
     private int screenWidth;
     private int screenHeight;

     private String videoUrl;
     /**
      * Set by pauseVideo(true) and cleared only by resumeVideo(true); while it is set, neither
      * resumeVideo nor onBufferingUpdate calls start.
      */
     private boolean userPaused = false;
     /**
      * Lifecycle counterpart of userPaused, set by onPause and cleared by onResume; playback needs
      * both flags clear.
      */
     private boolean hostPaused = false;
     /**
      * Becomes true on the first buffering update that arrives with both flags clear; until then
      * resumeVideo clears its flag but never calls start.
      */
     private boolean playbackStarted = false;
     /**
      * Assigned in initFromExtras; it holds the one-time "play_left" and "play_right" hint flags.
      */
     private SettingManager playPrefs;
     /**
      * Kept so onDestroy can unsubscribe and stop a late response from reaching the views.
      */
     private Subscription playInfoSubscription;

    @Override
    public void initViews() {
        // Keeps the screen awake during playback and hides the status bar; on KitKat and later the
        // navigation bar is translucent, which is why the sizing code adds its height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // The same url is later passed to RequestHelper as the play-info address.
        videoUrl=getIntent().getStringExtra("url");
        Log.i("double","setContentViewBefore======mPath=================="+videoUrl);
        if(TextUtils.isEmpty(videoUrl))
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ScreenUtils.getScreenWidth(this) != 0)
            onImmersiveChanged(true);
        else
            onImmersiveChanged(false);
        setPageName("/play/");
        // Order matters: bindViews needs the layout, initFromExtras uses the bound images, and
        // loadPlayInfo's callback uses playPrefs and toastView from the two calls before it.
        setContentView(R.layout.activity_video_player);
        bindViews();
        initFromExtras();
        loadPlayInfo();
    }


    @Override
    public void onImmersiveChanged(boolean immersive) {
    }

    @Override
    public void onSwipeLeft() {
        if (playInfo != null && playInfo.video.author != null) {
            // Opens the author target with a slide-in animation; nothing happens before play info
            // arrives or when it has no author.
            handleTarget(playInfo.video.author);
            overridePendingTransition(R.anim.self_in_left, 0);
            AnalyticsHelper.onEvent(this, "px_play_GestureLeft");
        }
    }

    @Override
    public void onDoubleTap() {
        // Routes the like gesture to the fragment, which marks the video liked and plays the heart
        // animation.
        if (danmakuFragment != null) {
            danmakuFragment.onLikeClicked();
            AnalyticsHelper.onEvent(this, "px_play_DoubleTap");
        }
    }

    @Override
    protected void navigateBack() {
        // Reports the list position back with result code 102 only when it is nonzero; a missing
        // "position" reads as 0, so no result is set.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            int position = bundle.getInt("position");
            if(position!=0){
                Intent data = new Intent();
                data.putExtra("position", position);
                setResult(102, data);
            }
        }
        super.navigateBack();
        overridePendingTransition(0, R.anim.self_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.self_out_right);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the video view and then still to super, so both see the event.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                videoView.dispatchKeyEvent(event);
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onSingleTap() {
        // resumeVideo(true) returns at once unless the user had paused, so a tap on a stalled but
        // not user-paused video only toggles the panel.
        if (videoView != null && !videoView.isPlaying()) {
            resumeVideo(true);
        }
        if (danmakuFragment != null) {
            danmakuFragment.toggleInfoPanel();
        }
    }

    private void loadPlayInfo() {


        // onError only shows a toast; the loading view stays up because only onPrepared hides it.
        playInfoSubscription = RequestHelper.request(videoUrl, PlayInfoPOJO.class).subscribe(new Subscriber<PlayInfoPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(VideoPlayerActivity.this, "获取视频失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(PlayInfoPOJO playInfo) {
                showPlayInfo(playInfo);
                // One-time hint: "play_left" defaults to true, so the first successful load shows
                // the toast and stores false, and later loads skip it.
                if (playPrefs.getBoolean("play_left", Boolean.valueOf(true))) {
                    toastView.show();
                    playPrefs.putBoolean("play_left", false);
                }
            }
        });

    }

    private void bindViews() {
        videoView = findViewById(R.id.videoview);
        loadingView = findViewById(R.id.loading);
        backgroundImage = findViewById(R.id.play_bg);
        previewImage = findViewById(R.id.play_video_pre);
        bottomBar = findViewById(R.id.play_bottom);
        toastView = findViewById(R.id.play_toast);
        toastImage = findViewById(R.id.play_toast_img);
        progressBar = findViewById(R.id.play_pb);
        videoContainer = findViewById(R.id.video_rl);
        // The activity receives every player callback, which is how buffering, errors and
        // completion reach the fragment.
        videoView.setOnPreparedListener(this);
        videoView.setOnPlayStateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        danmakuFragment = new DanmakuFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.home_page, danmakuFragment).commit();
    }

    /**
     * Sizes the preview from the "video" extra before the request returns. Example: screen
     * 1080x1920 without a navigation bar and a 720x1280 video gives a preview height of
     * 1080*1280/720 = 1920. Because 1920 plus the bar height exceeds 1920, the bottom bar becomes
     * 0.
     */
    private void initFromExtras() {
        playPrefs = SettingManager.getInstance();
        screenWidth = ScreenUtils.getScreenWidth(VideoPlayerActivity.this);
        screenHeight = ScreenUtils.getScreenHeight(VideoPlayerActivity.this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            UniversalImagePOJO video = (UniversalImagePOJO) bundle.getParcelable("video");
            // Without the extra the background and preview stay empty until showPlayInfo fills
            // them.
            if (video == null) {
                return;
            }
            backgroundImage.setData(video);
            backgroundImage.setImageBlur();
            int videoWidth = video.width;
            int videoHeight = video.height;
            previewImage.getLayoutParams().height = (int) (screenWidth * (videoHeight * 1.0f / videoWidth) );
            // Height cap for the preview: the screen height, raised by the navigation bar height
            // when one exists.
            int height = screenHeight ;
            if (NavigationBarUtils.hasNavBar(VideoPlayerActivity.this)) {
                height = ScreenUtils.getScreenHeight(VideoPlayerActivity.this) + NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this);
                bottomBar.getLayoutParams().height = bottomBar.getLayoutParams().height + NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this);
                // With a navigation bar, the bottom bar shrinks to just the bar height when the
                // preview and bottom bar would overflow. It drops to 0 once the preview alone is
                // taller than the screen.
                if (previewImage.getLayoutParams().height + bottomBar.getLayoutParams().height > ScreenUtils.getScreenHeight(VideoPlayerActivity.this) + NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this)) {
                    bottomBar.getLayoutParams().height = NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this);
                }
                if (previewImage.getLayoutParams().height > ScreenUtils.getScreenHeight(VideoPlayerActivity.this) ) {
                    bottomBar.getLayoutParams().height = 0;
                }
            } else {
                if (previewImage.getLayoutParams().height  + bottomBar.getLayoutParams().height> screenHeight) {
                    bottomBar.getLayoutParams().height =  0;
                }
            }
            // Clamps a too-tall preview and keeps its aspect ratio. Example: a 1080x2400 video at
            // width 1080 is 2400 tall; with a cap of 2064, the width becomes 2064*1080/2400 = 928.
            if (previewImage.getLayoutParams().height >  height) {
                previewImage.getLayoutParams().height = height;
                previewImage.getLayoutParams().width = (int) (height * (videoWidth * 1.0f / videoHeight) ) ;
            }
            previewImage.setData(video);
        }
    }
    /**
     * Repeats the initFromExtras sizing with the server's dimensions and applies it to the video
     * view as well. It sets the bottom bar to 60dp first, so the navigation bar height is added to
     * a fixed base rather than to the current height.
     */
    private void showPlayInfo(PlayInfoPOJO playInfo) {
        this.playInfo = playInfo;
        int videoWidth = playInfo.video.ext_info.width;
        int videoHeight = playInfo.video.ext_info.height;
        backgroundImage.setImageUrl(playInfo.video.cover.url);
        backgroundImage.setImageBlur();
        videoView.getLayoutParams().width = screenWidth;
        previewImage.getLayoutParams().width = screenWidth;
        previewImage.getLayoutParams().height = (int) (screenWidth * (videoHeight * 1.0f / videoWidth));
        videoView.getLayoutParams().height = (int) (screenWidth * (videoHeight * 1.0f / videoWidth));
        int height = screenHeight;
        bottomBar.getLayoutParams().height = BubbleImageView.dpToPx(this, 60);
        if (NavigationBarUtils.hasNavBar(VideoPlayerActivity.this)) {
            height = screenHeight + NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this);
            bottomBar.getLayoutParams().height = bottomBar.getLayoutParams().height + NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this) ;
            if (previewImage.getLayoutParams().height + bottomBar.getLayoutParams().height > screenHeight + NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this)) {
                bottomBar.getLayoutParams().height = NavigationBarUtils.getNavigationBarHeight(VideoPlayerActivity.this);
            }
            if (previewImage.getLayoutParams().height > screenHeight ) {
                bottomBar.getLayoutParams().height = 0;
            }
        } else {
            if (videoView.getLayoutParams().height + bottomBar.getLayoutParams().height > screenHeight ) {
                bottomBar.getLayoutParams().height = 0;
            }
        }
        // Uses >= here, so a video exactly as tall as the cap is also rescaled (to the same size).
        if (videoView.getLayoutParams().height  >=  height) {
            videoView.getLayoutParams().height = height;
            videoView.getLayoutParams().width = (int) (height * (videoWidth * 1.0f / videoHeight)) ;
            previewImage.getLayoutParams().height =  height;
            previewImage.getLayoutParams().width =  (int) (height * (videoWidth * 1.0f / videoHeight)) ;
        }
        // The container takes the preview's final size so the video and preview stack on the same
        // area.
        videoContainer.getLayoutParams().height = previewImage.getLayoutParams().height;
        videoContainer.getLayoutParams().width = previewImage.getLayoutParams().width;
        previewImage.setData(playInfo.video.cover);
        videoView.setVisibility(View.VISIBLE);
        // setBackground exists only from Jelly Bean on; older devices use the deprecated setter.
        if (ScreenUtils.hasJellyBean()) {
            videoView.setBackground(null);
        } else {
            videoView.setBackgroundDrawable(null);
        }
        videoView.setVideoPath(playInfo.video.video);
        Log.i("double","====mVideoView==============="+playInfo.video.video);
        videoView.setLooping(true);
        // Gives the fragment the same info so it can size the overlay and load comments.
        danmakuFragment.showPlayInfo(playInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns immediately unless onPause set the host flag, so the first onResume does nothing
        // and playback waits for onBufferingUpdate.
        resumeVideo(false );
    }

    @Override
    public void onPause() {
        super.onPause();
        toastView.hide();
        pauseVideo(false);
    }

    @Override
    protected void onDestroy() {
        // The subscription is cleared before the view is released and nulled, so later pauseVideo
        // and resumeVideo calls skip the player.
        if (playInfoSubscription != null) {
            playInfoSubscription.unsubscribe();
            playInfoSubscription = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }

    /**
     * Records who paused, so only the same origin can resume. Code 3 tells the fragment to pause
     * its comments.
     */
    public void pauseVideo(boolean user) {
        if (user) {
            this.userPaused = true;
        } else {
            this.hostPaused = true;
        }
        if (videoView != null) {
            videoView.pause();
            danmakuFragment.onPlayStateChanged(3);
        }
    }

    /**
     * Each origin clears only its own flag and returns when that flag was not set. Example: the
     * user pauses via "more" and then the activity pauses. onResume clears the host flag, but
     * userPaused keeps the video stopped until a user resume.
     */
    public void resumeVideo(boolean user) {
        if (user) {
            if (userPaused)
                this.userPaused = false;
            else
                return;
        } else {
            if (hostPaused)
                this.hostPaused = false;
            else
                return;
        }
        if (videoView != null && playbackStarted && !hostPaused && !userPaused) {
            videoView.start();
            danmakuFragment.onPlayStateChanged(4);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percent drives the secondary progress, which onError reads.
        progressBar.setSecondProgress(percent);
        // Calls start on every update while neither flag is set; this also restarts playback after
        // onInfo paused it for buffering. Only the first such update shows the view and reports
        // code 2.
        if (!hostPaused && !userPaused) {
            videoView.start();
            if (!playbackStarted) {
                videoView.setVisibility(View.VISIBLE);
                danmakuFragment.onPlayStateChanged(2);
            }
            playbackStarted = true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (!isFinishing()) {
            Toast.makeText(this, "视频获取异常！", Toast.LENGTH_SHORT).show();
        }
        // Pauses only when more than 10 percent is buffered and the player is in a playback state.
        // Returning false means, under the MediaPlayer contract, that the completion listener is
        // called too.
        if (progressBar != null && progressBar.getSecondaryProgress() > 10 && videoView.isInPlaybackState()) {
            videoView.pause();
            danmakuFragment.onPlayStateChanged(2);
        }
        AnalyticsHelper.onEvent(this, "px_play_error");
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            // Second one-time hint, stored under "play_right", which also swaps the toast image
            // before showing it.
            if (playPrefs.getBoolean("play_right", Boolean.valueOf(true))) {
                toastImage.setImageResource(R.mipmap.px_play_toast_left);
                toastView.show();
                playPrefs.putBoolean("play_right", false);
            }
            videoView.handleCompletion();
            // Code 5 makes the fragment rewind its comments to time 0.
            danmakuFragment.onPlayStateChanged(5);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // Pauses while the player buffers; the next onBufferingUpdate restarts playback if
            // neither pause flag is set.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing()) {
                    videoView.pause();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
