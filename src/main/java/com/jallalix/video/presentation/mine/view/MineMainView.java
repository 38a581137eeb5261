/*
 * Builds the personal-page screen: a pull-to-refresh layout holding a header and five menu rows.
 * After inflation each row gets an icon, a title and this view as its click listener. onClick
 * compares the tapped view with each stored row and starts the matching activity. setData passes
 * page data to the header and sets the product row's badge from the stored message count.
 * setUserAuth forwards login details to the header.
 */
package com.jallalix.video.presentation.mine.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthManager;
import com.tools.videobuild.activity.LoginActivity;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.mine.activities.FeedBackActivity;
import com.jallalix.video.presentation.mine.activities.MineLikeActivity;
import com.jallalix.video.presentation.mine.activities.MineProductActivity;
import com.jallalix.video.presentation.mine.activities.MineSettingActivity;
import com.jallalix.video.presentation.mine.pojo.MinePOJO;
import com.zaldator.video.R;

public class MineMainView extends RefreshLayout implements View.OnClickListener {

    private MineHeaderView headerView;
    private MinePublicItemView mineProductItem;
    private MinePublicItemView mineLikeItem;
    private MinePublicItemView settingItem;
    private MinePublicItemView feedBackItem;
    private MinePOJO minePOJO;
    private MinePublicItemView makeVideoItem;
    private HomeActivity homeActivity;

    public MineMainView(Context context) {
        this(context, null);
    }

    /**
     * homeActivity is kept only when the context is a TargetNavigator. The product, like and
     * setting rows start their activities through it, and setData checks login through it.
     */
    public MineMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof TargetNavigator) {
            homeActivity = (HomeActivity) context;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up here because onFinishInflate runs after the whole subtree is
        // inflated. Each MinePublicItemView child has already bound its own icon and text views by
        // then, so setItem can be called on it.
        super.onFinishInflate();
        headerView = findViewById(R.id.headerView);
        mineProductItem = findViewById(R.id.mineProduct);
        mineLikeItem = findViewById(R.id.mineLike);
        settingItem = findViewById(R.id.commonSetting);
        feedBackItem = findViewById(R.id.feedBack);

        mineProductItem.setItem(R.mipmap.px_mine_mine_message_center, "作品");
        mineLikeItem.setItem(R.mipmap.px_mine_like_center, "喜欢");
        settingItem.setItem(R.mipmap.px_mine_common_settings_center, "设置");
        feedBackItem.setItem(R.mipmap.px_mine_feed_back_center, "意见反馈");

        mineProductItem.setOnClickListener(this);
        mineLikeItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        feedBackItem.setOnClickListener(this);

        // The template row reuses the feedback icon and is forced visible in code, whatever its
        // layout sets. Tapping it opens LoginActivity.
        makeVideoItem = findViewById(R.id.makeVideoTemp);
        makeVideoItem.setItem(R.mipmap.px_mine_feed_back_center, "制作视频模版");
        makeVideoItem.setOnClickListener(this);
        makeVideoItem.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickLimitUtils.canClick() rejects are dropped before any row is matched, so
        // no activity starts for them.
        if (!ClickLimitUtils.canClick()) {
            return;
        }
        // Rows are matched by reference against the fields bound in onFinishInflate. A view that
        // is none of them falls through, and nothing happens.
        if (view == mineProductItem) {
            Intent productIntent = new Intent(homeActivity, MineProductActivity.class);
            // The product screen gets type 1 plus the list endpoint it should load. The like
            // screen below gets only its endpoint.
            productIntent.putExtra("type", 1);
            productIntent.putExtra("url", "http://api.shortvideo.example/app/v2/user/product/list");
            homeActivity.startActivity(productIntent);
            return;
        }
        if (view == mineLikeItem) {
            Intent likeIntent = new Intent(homeActivity, MineLikeActivity.class);
            likeIntent.putExtra("url", "http://api.shortvideo.example/app/v2/product/like/list");
            homeActivity.startActivity(likeIntent);
            return;
        }
        if (view == settingItem) {
            Intent settingIntent = new Intent(homeActivity, MineSettingActivity.class);
            homeActivity.startActivity(settingIntent);
            return;
        }
        if (view == feedBackItem) {
            // Feedback and the template row launch through getContext(), so they do not need
            // homeActivity. Feedback also tags its launch with from=mine.
            Intent feedBackIntent = new Intent(getContext(), FeedBackActivity.class);
            feedBackIntent.putExtra("from", "mine");
            getContext().startActivity(feedBackIntent);
            return;
        }

        if (view == makeVideoItem) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            return;
        }
    }

    public void setUserAuth(UserAuthInfo userAuth) {
        // Guarded because this can be called before inflation has bound headerView.
        if (headerView != null) {
            headerView.setUserAuth(userAuth);
        }
    }

    public void setData(MinePOJO minePOJO) {
        this.minePOJO = minePOJO;
        // The data goes to the header first, so the header is updated even when the badge is
        // cleared below for a logged-out user.
        headerView.setData(minePOJO);

        boolean isLogin = AuthFacade.isLoggedIn((Context) homeActivity);
        if (!isLogin) {
            mineProductItem.setItemNotify("");
            return;
        }

        //消息中心
        int size = AuthManager.getInstance(homeActivity).getMsgCount();
        // The badge text is chosen from the count. 0 clears and hides it, 1 to 99 show the number
        // (42 shows "42"), and 100 or more show "99+" (150 shows "99+").
        if (size == 0) {
            mineProductItem.setItemNotify("");
            return;
        }

        if (size < 100) {
            mineProductItem.setItemNotify(size + "");
            return;
        } else {
            mineProductItem.setItemNotify("99+");
            return;
        }
    }
}
