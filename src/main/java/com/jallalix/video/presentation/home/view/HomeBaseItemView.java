/*
 * Binds a HomeCardPOJO to a RelativeLayout card. onFinishInflate looks up the cover, avatar,
 * like-count and picture-logo children, and setData fills the cover and its background colour,
 * shows or hides the avatar and the logo, and wires avatar taps to the hosting context. setData
 * binds nothing unless inflation found the cover and avatar views. Subclasses call super.setData
 * first and then read these fields directly.
 */
package com.jallalix.video.presentation.home.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.card.pojo.HomeCardPOJO;
import com.jallalix.video.common.contract.TargetNavigator;
import com.zaldator.video.R;

public class HomeBaseItemView extends RelativeLayout {

    public UniversalImageView coverImage;
    public UniversalImageView authorAvatar;
    public TextView likeCountText;
    public ImageView pictureLogo;
    /**
     * Set from the context only when the context implements TargetNavigator; otherwise it stays
     * null and no avatar listener is installed.
     */
    protected TargetNavigator listener;
    public Context context;

    public HomeBaseItemView(Context context) {
        this(context, null);
    }

    public HomeBaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so setData can test whether the hosting context is a TargetNavigator.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = findViewById(R.id.imageView);
        authorAvatar = findViewById(R.id.home_author);
        likeCountText = findViewById(R.id.textView);
        pictureLogo = findViewById(R.id.home_picture_logo);
    }

    public void setData(final HomeCardPOJO data) {
        // Returns early when the layout lacks these ids or inflation has not finished yet.
        if (coverImage == null || authorAvatar == null) {
            return;
        }

        // 设置封面
        coverImage.setData(data.cover);
        try {
            // cover.color must be hex digits without the leading '#'; "FF0000" becomes "#FF0000",
            // which is red. If parsing fails, or cover is null, the exception is swallowed and the
            // previous background stays.
            coverImage.setBackgroundColor(Color.parseColor("#" + data.cover.color));
        } catch (Exception e) {

        }

        // 设置头像
        if (data.author != null) {
            authorAvatar.setVisibility(VISIBLE);
            authorAvatar.setAsCircle(true);
            authorAvatar.setImageUrl(data.author.avatar);
        } else {
            authorAvatar.setVisibility(GONE);
        }
        // 判断是图片还是视频
        if (data.operation != null && "Picture".equals(data.operation)) {
            // Only the exact string "Picture" shows the logo; null or any other operation hides
            // it.
            pictureLogo.setVisibility(VISIBLE);
        } else {
            pictureLogo.setVisibility(GONE);
        }

        // 打开uri
        if (context instanceof TargetNavigator) {
            // The handler is rebound on every setData call and captures this call's data, so a
            // recycled view opens the author it shows now.
            this.listener = (TargetNavigator) context;
            authorAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.handleTarget(data.author);
                }
            });
        }
    }
}
