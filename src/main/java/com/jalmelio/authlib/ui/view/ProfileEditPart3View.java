/*
 * Shows the password and phone rows of the profile editor. setData sets visibility: the password
 * row follows the stored auth info, and the phone row and its divider appear only when the profile
 * has a phone number, which is then shown. Only the password row is clickable; it starts
 * ProfileEditorActivity on the password path without waiting for a result.
 */
package com.jalmelio.authlib.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.ui.activities.BaseActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

public class ProfileEditPart3View extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "com.jalmelio.authlib.ui.view.ProfileEditPart3View";

    private View linePassword;
    private View linePhone;
    private TextView phoneText;

    private ProfileActivity activity;

    public ProfileEditPart3View(Context context) { this(context, null); }
    public ProfileEditPart3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Casting the context ties this view to a ProfileActivity host.
        this.activity = (ProfileActivity) context;
    }
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindListeners();
    }

    public void setData(UserProfile profile) {
        // The password row is shown only when isLoginWithJalmelio reports true.
        linePassword.setVisibility(
            AuthFacade.getUserAuthInfo(activity).isLoginWithJalmelio() ? VISIBLE : GONE
        );

        // TextUtils.isEmpty treats null and "" alike, so either one hides both the row and its
        // divider.
        if ( TextUtils.isEmpty(profile.phone) ) {
            linePhone.setVisibility(GONE);
            // The divider is looked up by id on each call rather than kept in a field.
            findViewById(R.id.linePhoneDivider).setVisibility(GONE);
        } else {
            linePhone.setVisibility(VISIBLE);
            findViewById(R.id.linePhoneDivider).setVisibility(VISIBLE);
            phoneText.setText(profile.phone);
        }
    }

    @Override public void onClick(View v) {
        if ( v.getId() == linePassword.getId() ) {
            // The password editor Uri carries no query parameters, unlike the nickname and slogan
            // Uris.
            Uri uri = BaseActivity.newUriBuilder()
                    .path("profile/editor/password/")
                    .build();
            Intent intent = new Intent(activity, ProfileEditorActivity.class);
            intent.setData(uri);
            activity.startActivity(intent);
            return;
        }
    }

    private void initViews() {
        linePassword = findViewById(R.id.linePassword);
        linePhone = findViewById(R.id.linePhone);
        phoneText = findViewById(R.id.itemPhone);
    }

    private void bindListeners() {
        linePassword.setOnClickListener(this);
    }

}
