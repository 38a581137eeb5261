package com.jallalix.video.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.jallalix.video.api.UserApi;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.presentation.event.EventHub;

import rx.Subscriber;

/**
 * Follow button of the user rows and the profile header. Selected means not followed (关注). A tap
 * follows or unfollows on the server; the new relation goes to every row through EventHub, and the
 * profile and fans pages reload when they show again.
 */
public class FollowButton extends AppCompatTextView {
    private static final String FOLLOW_URL = "http://api.videoapp.example/app/v2/user/follow";

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        setText(select ? "关注" : "已关注");
    }

    public void toggleFollow(final UserPOJO user) {
        final boolean follow = user.relation != 1;
        setEnabled(false);
        UserApi.setFollowState(follow ? FOLLOW_URL : FOLLOW_URL + "/cancel", user.uid).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                setEnabled(true);
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean done) {
                setEnabled(true);
                if (Boolean.FALSE.equals(done)) return;
                user.relation = follow ? 1 : 0;
                setSelect(!follow);
                SettingManager.getInstance().putBoolean("followchange", true);
                SettingManager.getInstance().putBoolean("followchangefreshlist", true);
                EventHub.getInstance().notifyUser(user);
            }
        });
    }
}
