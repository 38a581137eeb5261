/*
 * One row of a friends list that shows a user's avatar, nickname, optional slogan and a follow
 * button. Child views are looked up in onFinishInflate, so setData must only run after inflation.
 * setData keeps the bound user, which the click handlers and update read later. While attached to
 * a window the row observes EventHub; when a follow change for the same uid arrives, it copies the
 * new relation and redraws the button.
 */
package com.jallalix.video.presentation.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jalmelio.authlib.AuthFacade;
import com.jallalix.video.common.adapter.view.AdapterView;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.dialog.FollowButton;
import com.jallalix.video.presentation.event.EventHub;
import com.zaldator.video.R;

import java.util.Observable;
import java.util.Observer;

public class MineFriendsItemView extends AdapterView<UserPOJO> implements View.OnClickListener,Observer{

    private UniversalImageView avatar;
    private TextView nickName;
    private TextView slogan;
    private FollowButton followButton;
    /**
     * Last user passed to setData. Click handlers and update read it at event time, so they act on
     * whatever user the view currently shows.
     */
    private UserPOJO user;
    private LinearLayout parentView;

    public MineFriendsItemView(Context context) {
        this(context,null);
    }

    /***
     * 初始化基本ViewGroup
     * @param context
     * @param atts
     */
    public MineFriendsItemView(Context context, AttributeSet atts){
        super(context,atts);
    }

    /**
     * 初始化MineFriendsItemView的整个layout的设置
     * @param user
     */
    @Override
    public void setData(UserPOJO user){
        this.user=user;

        avatar.setAsCircle(true);
        avatar.setImageUrl(user.avatar);
        nickName.setText(user.nickname);

        if (!TextUtils.isEmpty(user.slogan)) {
            slogan.setVisibility(View.VISIBLE);
            slogan.setText(user.slogan);
        } else {
            slogan.setVisibility(View.GONE);
        }

        Log.i("double", "setData=========:"+user.targetUri+",relation = "+user.relation);

        // The follow button is hidden when the row shows the signed-in user's own id.
        if(user.uid==AuthFacade.getUserAuthInfo(getContext()).getUser().id){
            followButton.setVisibility(GONE);
        }else{
            followButton.setVisibility(View.VISIBLE);
        }

        // Relation 1 shows the button unselected; any other value, including 0, shows it selected,
        // the same mapping update uses.
        if (user.relation == 1) {
            followButton.setSelect(false);
        } else {
            followButton.setSelect(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化
        avatar = findViewById(R.id.itemAvatar);
        nickName = findViewById(R.id.itemNickName);
        slogan = findViewById(R.id.itemSlogan);
        followButton = findViewById(R.id.itemFollow);
        parentView = findViewById(R.id.parentView);

        // A tap anywhere on the row goes through onClick below, while the avatar and follow button
        // get their own listeners.
        parentView.setOnClickListener(this);

        initClickListeners();
    }

    /**
     * 初始化关注按钮和头像模块所有的点击事件处理
     */
    private void initClickListeners() {
        // follow
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followButton.toggleFollow(user);
            }
        });

        // avatar
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the same target as tapping the row, but only once a
                // user is bound and its target is available.
                if (user != null &&user.isTargetAvailable()) {
                    callback.handleTarget(user);
                }
            }
        });
    }
    /**
     * 点击整个条目，跳转到用户的目标页面
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v == parentView) {
            if (user != null &&user.isTargetAvailable()) {
                callback.handleTarget(user);
            }
            return;
        }
    }
    /**
     * 订阅关注状态消息
     */
    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow keeps the shared hub from holding
        // and calling detached rows.
        EventHub.getInstance().addObserver(this);
    }

    /**
     * 取消订阅关注状态消息
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHub.getInstance().deleteObserver(this);
    }

    /**
     * 接收关注和取消关注消息,更新界面关注按钮状态
     */
    @Override
    public void update(Observable o, Object arg) {
        // Messages that are not a UserPOJO are ignored, so other events on the shared hub pass by.
        if (!(arg instanceof UserPOJO)) return;

        UserPOJO user1 = (UserPOJO) arg;
        if (user1 == null) return;

        // Only the row whose uid matches reacts. Its stored relation is overwritten, so a later
        // click or redraw uses the new value.
        if (user.uid == user1.uid) {
            user.relation = user1.relation;
            if (user.relation == 1) {
                followButton.setSelect(false);
            } else {
                followButton.setSelect(true);
            }
        }
    }
}
