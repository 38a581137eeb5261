/*
 * Renders one VideoMainItem in a CardView. onFinishInflate caches the cover, avatar, time,
 * nickname, description and activity views, and setData fills them and installs tap handlers. Each
 * handler returns at once when ClickThrottle refuses. Otherwise it records an analytics event and
 * passes a target URI to the hosting context, when that context is a TargetNavigator. Nickname and
 * avatar taps open the author URI, and activity-name taps open the activity URI.
 */
package com.jallalix.video.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalmelio.authlib.util.ClickThrottle;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.umeng.analytics.MobclickAgent;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.contract.TargetNavigator;
import com.zaldator.video.R;

public class HomeFollowItemView extends CardView{

    public UniversalImageView coverImage;
    public UniversalImageView authorAvatar;
    public TextView ctimeText,actNameText;
    protected TargetNavigator listener;
    private TextView nicknameText,descText;
    public Context context;
    public LinearLayout actLayout;

    public HomeFollowItemView(Context context) {
        this(context, null);
    }

    public HomeFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = findViewById(R.id.imageView);
        authorAvatar = findViewById(R.id.home_author);
        ctimeText = findViewById(R.id.textView);
        actLayout = findViewById(R.id.content_des_activity);
        actNameText = findViewById(R.id.publish_content_huati);
        nicknameText = findViewById(R.id.textViewdesc);
        descText = findViewById(R.id.publish_content_desc);
    }

    public void setData(final VideoMainItem data) {
        if (coverImage == null || authorAvatar == null) {
            return;
        }
        // 设置封面
        coverImage.setData(data.cover);
        // 设置头像
        if (data.author != null) {
            authorAvatar.setVisibility(VISIBLE);
            authorAvatar.setAsCircle(true);
            authorAvatar.setImageUrl(data.author.avatar);
            // The nickname gets a tap handler only when the context is a TargetNavigator;
            // otherwise it is plain text.
            nicknameText.setText(data.author.nickname); 
            if (context instanceof TargetNavigator) {
                this.listener = (TargetNavigator) context;
                nicknameText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When tryAcquire refuses, the tap is dropped with no event logged and no
                        // URI opened.
                        if (!ClickThrottle.tryAcquire()) {
                            return;
                        }
                        MobclickAgent.onEvent(context, "yy_follow_author_click_101");
                        listener.openUri(data.author.targetUri);
                    }
                });
            }
        } else {
            authorAvatar.setVisibility(GONE);
            // Clearing the text, listener and clickable state keeps a recycled view from showing
            // or opening the previous item's author.
            nicknameText.setText("");
            nicknameText.setOnClickListener(null);
            nicknameText.setClickable(false);
        }
        descText.setText(data.desc); 

        // 打开uri
        if (context instanceof TargetNavigator) {
            this.listener = (TargetNavigator) context;
            // Avatar and nickname taps log the same event name, so analytics cannot tell them
            // apart.
            authorAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.tryAcquire()) {
                        return;
                    }
                    MobclickAgent.onEvent(context, "yy_follow_author_click_101");
                    listener.openUri(data.author.targetUri);
                }
            });
        }

        // The time text is written only when ctime is non-null; otherwise the view keeps whatever
        // text it had.
        if (data.ctime != null) {
            ctimeText.setText(data.ctime);
        }

        // An activity counts only when it is present and its id is non-empty; whenever act is
        // present, act.id must be non-null.
        if (data.act != null && !data.act.id.equals("")) {
            actLayout.setVisibility(VISIBLE);
            actNameText.setText(data.act.name);
            if (context instanceof TargetNavigator) {
                this.listener = (TargetNavigator) context;
                actNameText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickThrottle.tryAcquire()) {
                            return;
                        }
                        // Activity taps log their own event name, separate from author taps.
                        MobclickAgent.onEvent(context, "yy_follow_activity_click_101");
                        listener.openUri(data.act.targetUri);
                    }
                });
            }
        } else {
            actLayout.setVisibility(GONE);
        }
    }

}
