/*
 * Profile page header that shows a user's cover, avatar, nickname, gender, slogan, id and follow,
 * fans and likes counts. It shows an edit button on one's own profile and a follow button on
 * anyone else's. bindViews looks up the children after inflation and sizes the cover, and
 * bindHeader then fills everything from a MineHomePOJO.Header and wires the click handlers. The
 * bound header is kept in a field, so the follow handler set up by bindFollowAction acts on the
 * latest user. Own-profile actions set needRefresh on the hosting MineHomeActivity.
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

import androidx.annotation.Nullable;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jalmelio.authlib.AuthFacade;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.dialog.FollowButton;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.presentation.mine.activities.MineFansActivity;
import com.jallalix.video.presentation.mine.activities.MineHomeActivity;
import com.jallalix.video.presentation.mine.pojo.MineHomePOJO;
import com.zaldator.video.R;

public class MineHomeHeaderView extends RelativeLayout {

    private static String TAG = "com.jallalix.video.presentation.mine.view.MineHomeHeaderView";

    private ImageView cover;
    private UniversalImageView avatar;
    private ImageView sexIcon;
    private TextView fansCount;
    private TextView followCount;
    private TextView likeCount;
    private TextView nickname;
    private TextView slogan;
    private TextView idText;
    private LinearLayout followLayout;
    private LinearLayout likeLayout;
    private LinearLayout fansLayout;
    private FollowButton followButton;
    private TextView editButton;

    /**
     * Latest header from bindHeader. The follow click reads header.user when it fires, so
     * bindHeader must run before the button is tapped.
     */
    private MineHomePOJO.Header header;
    private Context context;

    /**
     * Host found from the context, used to run the follow toggle through runWhenOnline.
     */
    private TargetNavigator contractCallback;

    public MineHomeHeaderView(Context context) {
        this(context, null);
    }

    public MineHomeHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contractCallback = BaseActivity.findHost(context);
    }

    /**
     * 填充数据
     * @param data
     * @param activity
     */
    public void bindHeader(final MineHomePOJO.Header data,final MineHomeActivity activity) {
        header = data;
        Log.i("double","==========MineHomePOJO=========setData==");
        Log.i("double","MineHomePOJO========size====="+(data.statistics == null ? 0 : data.statistics.size()));

        if (data.user != null) {
            String url = data.user.avatar;

            avatar.setAsCircle(true);
            avatar.setImageUrl(url);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("dev", getContext().toString());
                    // Only the signed-in user's own avatar opens the profile editor; taps on
                    // someone else's avatar do nothing.
                    if (data.user.uid == AuthFacade.getUserAuthInfo(context).getUser().id) {
                        //返回时刷新界面
                        activity.needRefresh = true;
                        AuthFacade.openProfile(context);
                    }
                }
            });

            // An empty nickname or slogan leaves whatever text the view already has instead of
            // clearing it.
            if (!TextUtils.isEmpty(data.user.nickname)) {
                nickname.setText(data.user.nickname);
            }

            // Gender 1 and 2 only swap the image, 1 male and 2 female. Any other value makes the
            // icon invisible while it still takes its space in the layout.
            if (data.user.gender == 1) {
                sexIcon.setImageResource(R.mipmap.px_mine_home_male);
            } else if (data.user.gender == 2) {
                sexIcon.setImageResource(R.mipmap.px_mine_home_female);
            } else {
                sexIcon.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(data.user.slogan)) {
                slogan.setText(data.user.slogan);
            }

            // The uid is formatted into the mine_fragment_user_id string, so the id line is filled
            // whenever a user is present.
            if (!TextUtils.isEmpty("" + data.user.uid)) {
                idText.setText(context.getResources().getString(R.string.mine_fragment_user_id, String.valueOf(data.user.uid)));
            }

            // Each statistic is bound separately by position (0 follows, 1 fans, 2 likes), and
            // only when the list is long enough and that entry is non-null. With two entries,
            // follows and fans are shown and likes keeps its old text.
            if (data.statistics != null && data.statistics.size() > 0 && data.statistics.get(0) != null) {
                Log.i("double","MineHomePOJO========size====="+data.statistics.get(0).name);
                followCount.setText("" + data.statistics.get(0).count);

                followLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MineFansActivity.class);
                        // The follow list screen gets the user's uid as a query parameter, the
                        // list type FollowList and the nickname as the name extra.
                        intent.putExtra("url", "http://api.videoapp.example/app/v2/user/list/follow?uid=" + data.user.uid);
                        intent.putExtra("type", "FollowList");
                        intent.putExtra("name", data.user.nickname);
                        context.startActivity(intent);
                    }
                });
            }

            if (data.statistics != null && data.statistics.size() > 1 && data.statistics.get(1) != null) {
                fansCount.setText("" + data.statistics.get(1).count);

                fansLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MineFansActivity.class);
                        // Same as the follow list but for fans, tagged FansList.
                        intent.putExtra("url", "http://api.videoapp.example/app/v2/user/list/fans?uid="+data.user.uid);
                        intent.putExtra("type", "FansList");
                        intent.putExtra("name", data.user.nickname);
                        context.startActivity(intent);
                    }
                });
            }

            if (data.statistics != null && data.statistics.size() > 2 && data.statistics.get(2) != null) {
                likeCount.setText("" + data.statistics.get(2).count);

                likeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // Own profile shows the edit button and hides follow; anyone else gets the follow
            // button.
            if (data.user.uid == AuthFacade.getUserAuthInfo(context).getUser().id) {
                editButton.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
            }

            //编辑资料
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("dev", getContext().toString());
                    // The uid is checked again at tap time against whoever is signed in then,
                    // before needRefresh is set and the profile editor opens.
                    if (data.user.uid == AuthFacade.getUserAuthInfo(context).getUser().id) {
                        //返回时刷新界面
                        activity.needRefresh = true;
                        AuthFacade.openProfile(context);
                    }
                }
            });
        }

        // With no user, or any relation other than 1, the follow button is shown selected;
        // relation 1 shows it unselected.
        if (data.user != null && data.user.relation == 1) {
            followButton.setSelect(false);
        } else {
            followButton.setSelect(true);
        }

        // Each bind replaces the follow listener, so only one handler is active at a time.
        bindFollowAction();
    }

    private void bindFollowAction() {
        if (header != null && header.user != null) {
            TargetNavigator navigator = contractCallback;
        }

        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is deferred through the host's runWhenOnline and re-reads header.user
                // when it runs, so a rebind before it executes toggles the newer user.
                contractCallback.runWhenOnline(new Runnable() {
                    @Override
                    public void run() {
                        if (header.user != null) {
                            followButton.toggleFollow(header.user);
                        }
                    }
                }, 3);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        cover = findViewById(R.id.mineHomeHeaderCover);
        // The cover spans the screen width, and its height is 0.55 times that width: on a screen
        // width of 1080 that is 1080 × 0.55 = 594, cast to int.
        cover.getLayoutParams().width = DensityUtil.getScreenWidth();
        cover.getLayoutParams().height = (int) (DensityUtil.getScreenWidth() * 0.55);
        // FIT_XY stretches the image to exactly those bounds, ignoring its aspect ratio.
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        avatar = findViewById(R.id.mineHomeHeaderAvatar);
        sexIcon = findViewById(R.id.mineHomeSex);
        nickname = findViewById(R.id.mineHomeHeaderNickname);
        slogan = findViewById(R.id.mineHomeHeaderSlogan);
        fansCount = findViewById(R.id.mineFansCount);
        followCount = findViewById(R.id.mineFollowCount);
        likeCount = findViewById(R.id.mineLikeCount);
        followLayout = findViewById(R.id.mineFollow);
        fansLayout = findViewById(R.id.mineFans);
        likeLayout = findViewById(R.id.mineLike);
        editButton = findViewById(R.id.edit_informationmain);
        idText = findViewById(R.id.mineHomeHeaderID);
        followButton = findViewById(R.id.mineHomeHeaderFollow);
    }
}
