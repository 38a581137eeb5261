/*
 * Shows the avatar, cover and nickname rows of a profile editor and turns taps on them into
 * requests to the hosting ProfileActivity. The avatar and cover rows open its photo picker with
 * different request codes. The nickname row starts ProfileEditorActivity for a result, with the
 * current nickname in the data Uri. The constructor casts its context, so the view must be
 * inflated in a ProfileActivity, and taps do nothing until setData supplies a profile.
 */
package com.jalmelio.authlib.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.ui.activities.BaseActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;
import com.jalmelio.authlib.ui.common.UniversalImageView;

public class ProfileEditPart1View extends LinearLayout implements View.OnClickListener {
    private View lineAvatar;
    UniversalImageView avatarView;
    private View lineCover;
    private UniversalImageView coverView;
    private View lineNickname;
    private TextView nicknameView;

    private UserProfile profile;
    private ProfileActivity activity;

    public ProfileEditPart1View(Context context) { this(context, null); }
    public ProfileEditPart1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (ProfileActivity) context;
    }
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindListeners();
    }

    /**
     * Circle shape and ratio 1 are set before the URL, because UniversalImageView reads these
     * settings when setImageUrl runs.
     */
    public void setData(UserProfile profile) {
        this.profile = profile;
        avatarView.setAsCircle(true);
        avatarView.setRatio(1f);
        avatarView.setImageUrl(profile.avatar);
        nicknameView.setText(profile.nickname);
    }

    public void setCover(String url){
        // Does nothing if the layout has no cover view.
        if(coverView != null){
            coverView.setImageURI(url);
        }
    }

    @Override public void onClick(View v) {
        if ( this.profile == null ) { return; }

        final int id = v.getId();

        // Rows are matched by view id, so the three rows need distinct ids in the layout.
        if ( id == lineAvatar.getId() ) {
            activity.openPhotoPicker(1003);
        } else if ( id == lineCover.getId() ) {
            activity.openPhotoPicker(1004);
        } else if ( id == lineNickname.getId() ) {
            // The nickname goes as a query parameter on the "profile/editor/nickname/" Uri, which
            // is set as the intent data for ProfileEditorActivity.
            Uri uri = BaseActivity.newUriBuilder()
                    .path("profile/editor/nickname/")
                    .appendQueryParameter("nickname", this.profile.nickname)
                    .build();
            Intent intent = new Intent(activity, ProfileEditorActivity.class);
            intent.setData(uri);
            activity.startActivityForResult(intent, 1006);
        }
    }

    private void initViews() {
        lineNickname = findViewById(R.id.lineNickname);
        nicknameView = findViewById(R.id.itemNickName);
        lineAvatar = findViewById(R.id.lineAvatar);
        avatarView = findViewById(R.id.itemAvatar);
        lineCover = findViewById(R.id.lineCover);
        coverView = findViewById(R.id.itemCover);
        coverView.setAsCircle(true);
    }

    private void bindListeners() {
        lineAvatar.setOnClickListener(this);
        lineNickname.setOnClickListener(this);
        lineCover.setOnClickListener(this);
    }

}
