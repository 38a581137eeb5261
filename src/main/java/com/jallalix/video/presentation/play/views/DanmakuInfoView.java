/*
 * Header bar above the danmaku that binds a PlayInfoPOJO to the avatar, view and like counts,
 * time, description and like icon, and routes taps through onClick. The views are looked up in
 * onFinishInflate, so setVideoData and the other setters must run after inflation. A
 * DanmakuListener set through setDlaySettingListener receives toggle, send, more and like events;
 * toggling does nothing until it is set. The liked and danmakuShown flags mirror what is on
 * screen, and liking mutates videoData.likeNum in place, so the shown count follows local taps
 * rather than a reload.
 */
package com.jallalix.video.presentation.play.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jalmelio.authlib.AuthFacade;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.presentation.home.util.DisplayFormat;
import com.jallalix.video.presentation.mine.activities.MineFansActivity;
import com.jallalix.video.presentation.play.pojo.PlayInfoPOJO;
import com.jallalix.video.presentation.play.pojo.PlayMenuItemPOJO;
import com.jallalix.video.presentation.play.pojo.VideoPOJO;
import com.jallalix.video.util.ScreenUtils;
import com.zaldator.video.R;

/**
 * 弹幕头部的信息栏，包含图标，观看信息，点赞信息，弹幕设置等
 */
public class DanmakuInfoView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set by setDlaySettingListener; the more, like and send paths call it without a null check,
     * so it must be set before those buttons are used.
     */
    public DanmakuListener listener;
    private UniversalImageView authorImage;
    private TextView scanNumView, likeNumView, timeView, descView, danmakuSendText;
    private ImageView danmakuSwitch, moreButton, likeButton;
    private RelativeLayout scanDescLayout;
    private LinearLayout danmakuButton;
    private SettingManager settings;
    /**
     * Current danmaku on/off state; starts true and changes only through setDanmakuShow, which
     * also persists it under "ShowDanmaku".
     */
    private boolean danmakuShown;
    /**
     * Stored only when the author has both avatar and targetUri; the avatar tap navigates only
     * when this is non-null.
     */
    private UserPOJO userData;
    private VideoPOJO videoData;
    private PlayMenuItemPOJO menuData;
    /**
     * Taken from videoData.isLike in setVideoData, then tracks local toggles so setmIsLike can
     * skip repeated requests for the same state.
     */
    private boolean liked = false;

    protected Context context;
    /**
     * Left null unless the context passed in implements TargetNavigator.
     */
    protected TargetNavigator navigator;

    public DanmakuInfoView(Context context) {
        this(context, null);
    }

    public DanmakuInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (this.context instanceof TargetNavigator) {
            this.navigator = (TargetNavigator) this.context;
        }
        this.settings = SettingManager.getInstance();
        // Starting at true means a stored preference of true makes the first setDanmakuShow call a
        // no-op.
        this.danmakuShown = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each field below is resolved here, so calls that touch these views only work once
        // inflation has finished.
        authorImage = findViewById(R.id.play_author_img);

        scanNumView = findViewById(R.id.play_scan_num);
        likeNumView = (TextView) findViewById(R.id.play_like_num);
        timeView = (TextView) findViewById(R.id.play_time);
        descView = (TextView) findViewById(R.id.play_desc);
        moreButton = (ImageView) findViewById(R.id.play_more);
        likeButton = (ImageView) findViewById(R.id.play_like);
        danmakuSendText = (TextView) findViewById(R.id.danmaku_send_text);
        danmakuSwitch = findViewById(R.id.play_danmaku_switch);
        danmakuButton = findViewById(R.id.danmaku_bt);
        scanDescLayout = findViewById(R.id.play_scan_desc);

        authorImage.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        danmakuButton.setOnClickListener(this);
        danmakuSwitch.setOnClickListener(this);

        // When the width reported by ScreenUtils is 480 or less, the send label shrinks to 14sp.
        if (ScreenUtils.getScreenWidth(context) <= 480) {
            danmakuSendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

    }

    /**
     * An author without avatar or targetUri is ignored, keeping any earlier userData and image, so
     * a tap on the avatar then has nothing to navigate to unless a previous call stored one.
     */
    public void setmUserData(UserPOJO mUserData) {
        if (mUserData != null && mUserData.avatar != null && mUserData.targetUri != null) {
            this.userData = mUserData;
            authorImage.setAsCircle(true);//设置圆形
            authorImage.setImageUrl(mUserData.avatar);
        }
    }

    /**
     * Copies the video and menu references from playInfo, so playInfo.video must be non-null;
     * counts of zero hide their labels instead of showing 0.
     */
    public void setVideoData(PlayInfoPOJO playInfo) {
        this.videoData = playInfo.video;
        this.menuData = playInfo.menu;
        setmUserData(videoData.author);
        if (videoData.pageview == 0) {
            scanNumView.setVisibility(GONE);
        } else {
            scanNumView.setVisibility(VISIBLE);
            // Only the number sits inside the font tag, so only the digits take that color.
            scanNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + videoData.pageview + "</font> 观看"));

            // The count becomes tappable only when a viewer list URL is present.
            if (!TextUtils.isEmpty(videoData.viewUserApi)) {
                scanNumView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MineFansActivity with the author's nickname as "name" and the list
                        // URL as "url"; the context is cast to Activity for the slide-in
                        // animation, so the host must be an Activity.
                        Intent intent = new Intent(DanmakuInfoView.this.context, MineFansActivity.class);
                        intent.putExtra("name", videoData.author.nickname);
                        intent.putExtra("url", videoData.viewUserApi);
                        DanmakuInfoView.this.context.startActivity(intent);
                        ((Activity) DanmakuInfoView.this.context).overridePendingTransition(R.anim.self_in_left, 0);
                    }
                });
            }
        }

        if (videoData.likeNum == 0) {
            likeNumView.setVisibility(GONE);
        } else {
            likeNumView.setVisibility(VISIBLE);
            likeNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + videoData.likeNum + "</font> 点赞"));

            // Same pattern as the view count, using likeUserApi for the liker list.
            if (!TextUtils.isEmpty(videoData.likeUserApi)) {
                likeNumView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DanmakuInfoView.this.context, MineFansActivity.class);
                        intent.putExtra("name", videoData.author.nickname);
                        intent.putExtra("url", videoData.likeUserApi);
                        DanmakuInfoView.this.context.startActivity(intent);
                        ((Activity) DanmakuInfoView.this.context).overridePendingTransition(R.anim.self_in_left, 0);

                    }
                });
            }
        }

        // ctime is an int field, widened to long for DisplayFormat.formatTimeAgo.
        timeView.setText(DisplayFormat.formatTimeAgo((long) videoData.ctime));
        descView.setText(videoData.desc);

        // Resetting liked from the server value makes the next like tap toggle from that state.
        liked = videoData.isLike;
        if (liked) {
            this.likeButton.setImageResource(R.mipmap.yy_play_like);
        } else {
            this.likeButton.setImageResource(R.mipmap.yy_play_nolike);
        }
    }

    /**
     * 设置弹幕相关的监听器
     */
    public void setDlaySettingListener(DanmakuListener listener) {
        this.listener = listener;
        // Applies the saved preference, defaulting to true; with true nothing changes because
        // danmakuShown starts true, while false flips the state off, saves it, swaps the icon and
        // calls onDanmakuToggled(false).
        this.setDanmakuShow(settings.getBoolean("ShowDanmaku", Boolean.valueOf(true)));
    }

    /**
     * 点赞与否按钮的状态
     */
    public void setmIsLike(boolean isLike) {
        // Without login the login flow starts and neither the flag nor the count changes; the
        // context is cast to Activity here.
        if (!AuthFacade.isLoggedIn(context)) {
            AuthFacade.startLogin((Activity) context);
            return;
        }

        // Before setVideoData there is no count or icon to update.
        if (videoData == null) {
            return;
        }

        // Asking for the state already shown returns early, so the count is never changed twice
        // for one state.
        if (this.liked == isLike) {
            return;
        }
        this.liked = isLike;

        // Only liking notifies the listener; unliking just updates the count and icon. Example:
        // likeNum 0, like gives 1 and shows the label.
        if (isLike) {
            this.listener.onLikeClicked();
            videoData.likeNum++;
            likeButton.setImageResource(R.mipmap.yy_play_like);
            likeNumView.setVisibility(VISIBLE);
            likeNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + videoData.likeNum + "</font> 点赞"));
        } else {
            videoData.likeNum--;
            // Example: likeNum 1, unlike gives 0, and the label is hidden rather than showing 0.
            if (videoData.likeNum == 0) {
                likeNumView.setVisibility(GONE);
            } else {
                likeNumView.setVisibility(VISIBLE);
                likeNumView.setText(Html.fromHtml("<font color='#9cb0c0'>" + videoData.likeNum + "</font> 点赞"));
            }
            likeButton.setImageResource(R.mipmap.yy_play_nolike);
        }
    }


    /**
     * 设置观看和点赞栏的可见性
     */
    public void setScanDescVisible(boolean visible) {
        // Guards against play_scan_desc not being found in the inflated layout or this running
        // before inflation.
        if (scanDescLayout != null) {
            scanDescLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Does nothing until a listener is set or when the state is unchanged; otherwise sends the
     * analytics event with status "true" or "false", saves the preference, swaps the icon and
     * notifies the listener.
     */
    private void setDanmakuShow(boolean show) {
        if (listener == null) {
            return;
        }
        if (danmakuShown == show) {
            return;
        }
        danmakuShown = show;
        AnalyticsHelper.onEventWithParams(context, "px_play_danmaku_switch", "status", "" + show);
        settings.putBoolean("ShowDanmaku", show);
        if (show) {
            danmakuSwitch.setImageResource(R.mipmap.px_play_danmaku_on);
        } else {
            danmakuSwitch.setImageResource(R.mipmap.px_play_danmaku_off);
        }
        listener.onDanmakuToggled(show);
    }

    private void showMenu() {
        // The listener is told on every tap, even while menuData is still null.
        listener.onMoreClicked();
        // The icon switches to the close image only once menu data exists; otherwise a short toast
        // asks the user to wait.
        if (menuData != null) {
            this.moreButton.setImageResource(R.mipmap.px_play_more_close);
        } else {
            Toast.makeText(getContext(), "菜单加载中，请稍后！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the five controls wired in onFinishInflate.
        switch (view.getId()) {
            case R.id.play_author_img:
                // Avatar taps navigate only when setmUserData stored a user.
                if (userData != null) {
                    navigator.handleTarget(userData);
                }
                break;
            case R.id.play_more:
                showMenu();
                break;
            case R.id.play_like:
                // Requests the opposite of the current liked flag; setmIsLike handles login and
                // duplicate checks.
                setmIsLike(!liked);
                break;
            case R.id.danmaku_bt:
                // Sending danmaku requires login; otherwise the login flow starts instead of the
                // listener.
                if (!AuthFacade.isLoggedIn(context)) {
                    AuthFacade.startLogin((Activity) context);
                } else {
                    listener.onSendClicked();
                }
                break;
            case R.id.play_danmaku_switch:
                // Flips the state; setDanmakuShow persists it and notifies the listener.
                setDanmakuShow(!danmakuShown);
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks the host implements to react to the header bar's danmaku and like controls.
     */
    public interface DanmakuListener {
        void onDanmakuToggled(boolean shown);

        void onSendClicked();

        void onMoreClicked();

        void onLikeClicked();
    }
}
