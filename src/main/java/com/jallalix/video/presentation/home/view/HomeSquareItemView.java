/*
 * Binds a VideoMainItem to a square grid card: cover, circular avatar with nickname, formatted
 * like count, description and an optional activity label. Taps on the activity row and on the
 * author block first go through ClickThrottle. They then log an analytics event and pass a target
 * URI to the hosting context, when it is a TargetNavigator. A tap elsewhere on the card shows a
 * toast. The description's top margin depends on whether the activity row is shown.
 */
package com.jallalix.video.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.jalmelio.authlib.util.ClickThrottle;
import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.umeng.analytics.MobclickAgent;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.presentation.home.util.DisplayFormat;
import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;

public class HomeSquareItemView extends CardView{

    public UniversalImageView coverImage;
    public UniversalImageView authorAvatar;
    private TextView likeCountText,actNameText;
    protected TargetNavigator listener;
    private TextView nicknameText,descText;
    public Context context;
    private LinearLayout authorLayout,actLayout;

    public HomeSquareItemView(Context context) {
        this(context, null);
    }

    public HomeSquareItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSquareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        descText = findViewById(R.id.home_topic_name);
        coverImage = findViewById(R.id.imageView);
        authorAvatar = findViewById(R.id.home_author);
        likeCountText = findViewById(R.id.action_likenum);
        nicknameText = findViewById(R.id.user_name);
        actNameText = findViewById(R.id.home_square_item_huati);
        actLayout = findViewById(R.id.home_square_item_huati_layout);
        authorLayout = findViewById(R.id.user_main_usericon);
    }

    public void setData(final VideoMainItem data) {
        if (coverImage == null || authorAvatar == null) {
            return;
        }

        // 设置封面
        coverImage.setData(data.cover);
        Log.i("double","guangchang============data.cover.url=========="+data.cover.url);
        // 设置头像
        if (data.author != null) {
            Log.i("double","guangchang============data.author.avatar======mm===="+data.author.avatar);
            authorAvatar.setVisibility(VISIBLE);
            authorAvatar.setAsCircle(true);
            authorAvatar.setImageUrl(data.author.avatar);
            nicknameText.setText(data.author.nickname);
        } else {
            authorAvatar.setVisibility(GONE);
            nicknameText.setText("");
        }


        // The activity row shows only when act is present and its id is non-empty; act.id must be
        // non-null whenever act exists.
        if (data.act != null && !data.act.id.equals("")) {
            actNameText.setText(data.act.name);
            if (context instanceof TargetNavigator) {
                this.listener = (TargetNavigator) context;
                // The handler sits on the whole activity layout, so a tap anywhere in that row
                // opens the activity.
                actLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickThrottle.tryAcquire()) {
                            return;
                        }
                        MobclickAgent.onEvent(context, "yy_square_activity_click_101");
                        listener.openUri(data.act.targetUri);
                    }
                });
            }
            actLayout.setVisibility(VISIBLE);
            // With the activity row shown the description gets a 4 dp top margin, which pulls it
            // closer; without the row it gets 10 dp.
            setDescMargin(DensityUtil.dpToPx(4.0F));
        } else {
            setDescMargin(DensityUtil.dpToPx(10.0F));
            actLayout.setVisibility(GONE);
        }

        // 打开作者页面
        if (context instanceof TargetNavigator) {
            this.listener = (TargetNavigator) context;
            authorLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.tryAcquire()) {
                        return;
                    }
                    // This handler is installed even when there is no author, so such taps pass
                    // the throttle and then do nothing.
                    if (data.author == null) {
                        return;
                    }
                    MobclickAgent.onEvent(context, "yy_square_author_click_101");
                    listener.openUri(data.author.targetUri);
                }
            });
        }
        Log.i("double","guangchang============"+data.desc+"====staglistcreateview=data.likeNum======"+data.likeNum);
        // Visibility is not toggled here, so a zero count is still shown in whatever form
        // formatCount returns.
        likeCountText.setText(DisplayFormat.formatCount(data.likeNum));
        // This runs after the author branch, so the avatar is visible whenever the item has an
        // author.
        authorAvatar.setVisibility(data.author != null ? VISIBLE : GONE);
        descText.setText(data.desc);

        // The card-wide listener is replaced on every bind; it only shows a short toast and opens
        // nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "详情页，敬请期待！！！", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * descText's parent must be a LinearLayout, since the params are cast to
     * LinearLayout.LayoutParams. Passing the params back through setLayoutParams makes the new
     * margin take effect.
     */
    private void setDescMargin(int by){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descText.getLayoutParams();
        params.topMargin = by;
        descText.setLayoutParams(params);

    }

}
