/*
 * Account header on the home screen that shows either a login entry or the signed-in user's
 * avatar, nickname, id, gender icon and follow, fans and likes counts. The context is cast to
 * HomeActivity, which every click uses to start screens. After inflation, setUserAuth picks the
 * logged-in or logged-out layout from auth info. setData then fills in gender and the three
 * statistics and attaches handlers that open the follow list, the fans list or the likes target.
 */
package com.jallalix.video.presentation.mine.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.mine.activities.MineFansActivity;
import com.jallalix.video.presentation.mine.activities.MineHomeActivity;
import com.jallalix.video.presentation.mine.pojo.MinePOJO;
import com.zaldator.video.R;

/***
 * 账户部分的内容包装，布局由多个元素组成，和有独立的功能，方法设置，
 * 数据填充
 *
 * 把独立的模块抽象成view
 */
public class MineHeaderView extends RelativeLayout implements View.OnClickListener{

    private UniversalImageView avatar;
    private TextView nicknameText;
    private TextView userIdText;
    private ImageView sexIcon;
    private View loginView;
    private View userInfoView;
    private HomeActivity activity;
    private LinearLayout followsLayout;
    private LinearLayout fansLayout;
    private LinearLayout likesLayout;

    private TextView followCount;
    private TextView followTitle;
    private TextView fansCount;
    private TextView fansTitle;
    private TextView likesCount;
    private TextView likesTitle;

    /**
     * Last payload passed to setData, stored even when it is null.
     */
    private MinePOJO minePojo;
    /***
     * context必须是HomeActivity
     *
     * 顺序
     * 1.构造函数
     * 2.onFinishInflate();
     * 3.setData
     *
     * @param
     */
    public MineHeaderView(Context context){
        this(context,null);
    }

    public MineHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException for any other context, so this view must be inflated
        // inside HomeActivity.
        activity = (HomeActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loginView=findViewById(R.id.headerLogin);
        userInfoView=findViewById(R.id.headerUserInfo);
        nicknameText=(TextView)findViewById(R.id.headerUsername);
        avatar=(UniversalImageView)findViewById(R.id.headerUserAvatar);
        sexIcon=(ImageView) findViewById(R.id.headerUserSex);
        userIdText=(TextView)findViewById(R.id.UserID);

        followsLayout=(LinearLayout)findViewById(R.id.follows);
        fansLayout=(LinearLayout)findViewById(R.id.fans);
        likesLayout=(LinearLayout)findViewById(R.id.likes);

        followCount=(TextView)findViewById(R.id.follow_count);
        followTitle=(TextView)findViewById(R.id.follow_title);
        fansCount=(TextView)findViewById(R.id.fans_count);
        fansTitle=(TextView)findViewById(R.id.fans_title);
        likesCount=(TextView)findViewById(R.id.likes_count);
        likesTitle=(TextView)findViewById(R.id.likes_title);


        /**
         * 点击头像和点击title的事件进入个人主页
         */
        avatar.setOnClickListener(this);
        // The whole header is clickable too, and onClick treats a tap on it like a tap on the
        // avatar.
        setOnClickListener(this);

        loginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickLimitUtils refuses are dropped before any screen starts.
        if (!ClickLimitUtils.canClick()) {
            return;
        }
        if ((v == avatar) || (v == this)) {
            // 跳转到个人主页
            Intent intent = new Intent(activity,MineHomeActivity.class);
            intent.putExtra("url", "http://api.videoapp.example/app/v2/user/detail");
            activity.startActivity(intent);
        } else if (v == loginView) {
            // A tap on the login entry opens the account screen through AuthFacade with an empty
            // argument.
            AuthFacade.startAccountMain(activity, "");
        }
    }

    /***
     * 登录注册的判断
     * 已登录显示用户昵称、头像和Id，未登录显示登录入口
     */
    public void setUserAuth(UserAuthInfo userAuthInfo){
        // Only one of the login entry and the user info block is visible at a time. The logged-out
        // branch leaves the old nickname, avatar and id text in place, but hidden.
        if(userAuthInfo.isLogin()){
            loginView.setVisibility(View.GONE);
            userInfoView.setVisibility(View.VISIBLE);
            nicknameText.setText(userAuthInfo.user.nickname);
            avatar.setAsCircle(true);
            avatar.setImageUrl(userAuthInfo.user.avatar);
            // The id is formatted into the mine_fragment_user_id string resource rather than shown
            // raw.
            String user = activity.getResources().getString(R.string.mine_fragment_user_id,String.valueOf(userAuthInfo.user.id));
            userIdText.setText(user);
        }else{
            loginView.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置性别的显示
     * 设置统计信息的显示
     * @param data
     */
    public void setData(final MinePOJO data){
        this.minePojo=data;
        // A null payload only hides the gender icon; the counts and click handlers from an earlier
        // call stay as they were.
        if(data==null){
            sexIcon.setVisibility(View.GONE);
            return;
        }
        Log.i("double","MinePOJO=====data.statistics===size==="+(data.statistics == null ? 0 : data.statistics.size()));
        if (data.user != null) {
            // Gender 1 shows the male icon, 2 the female icon, and anything else hides it. With no
            // user, the icon keeps its previous state.
            if (data.user.gender == 1) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.mipmap.px_mine_home_male);
            } else if (data.user.gender == 2) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.mipmap.px_mine_home_female);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
        }
        /**
         * 绑定关注、粉丝、获赞三项统计
         */
        if (data.statistics != null&&data.statistics.size()>2) {
            // Prefixing an empty string turns each value into text, so setText always receives
            // characters.
            followCount.setText(""+data.statistics.get(0).count);
            followTitle.setText(""+data.statistics.get(0).name);

            fansCount.setText(""+data.statistics.get(1).count);
            fansTitle.setText(""+data.statistics.get(1).name);

            likesCount.setText(""+data.statistics.get(2).count);
            likesTitle.setText(""+data.statistics.get(2).name);

            // These listeners capture this data object and read data.user.uid at click time; with
            // no user the follows and fans taps do nothing.
            followsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.user == null) {
                        return;
                    }
                    Intent intent=new Intent(activity, MineFansActivity.class);
                    // The follow list gets the user's uid as a query parameter and the type
                    // FollowList; the fans handler differs only in path and in type FansList.
                    intent.putExtra("url", "http://api.videoapp.example/app/v2/user/list/follow?uid="+data.user.uid);
                    intent.putExtra("type", "FollowList");
                    activity.startActivity(intent);
                }
            });

            fansLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (data.user == null) {
                        return;
                    }
                    Intent intent=new Intent(activity, MineFansActivity.class);
                    intent.putExtra("url", "http://api.videoapp.example/app/v2/user/list/fans?uid="+data.user.uid);
                    intent.putExtra("type", "FansList");
                    activity.startActivity(intent);
                }
            });

            likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The likes action is deferred through HomeActivity.runWhenOnline, and it
                    // opens the third statistic's targetUri only when one is set.
                    activity.runWhenOnline(new Runnable() {
                        @Override
                        public void run() {
                            if (data.statistics.get(2) != null && !TextUtils.isEmpty(data.statistics.get(2).targetUri)) {
                                activity.openUri(data.statistics.get(2).targetUri);
                            }
                        }
                    }, 3);
                }
            });
        }
    }
}
