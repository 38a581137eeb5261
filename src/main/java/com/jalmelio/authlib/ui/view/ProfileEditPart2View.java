/*
 * Shows the gender, birthday, region and slogan rows and edits them for the hosting
 * ProfileActivity. Gender, birthday and region open picker dialogs. On a pick, each builds an
 * EditUserProfile from the current profile, sets the changed fields, updates its own row text and
 * passes the result to activity.saveEdit. The region row first fetches the region list through
 * AuthRepository and only then shows its picker, while the slogan row starts ProfileEditorActivity
 * for a result. setData must run first, since clicks are ignored while no profile is set.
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

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.entity.RegionInfo;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jalmelio.authlib.ui.activities.BaseActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

import java.util.ArrayList;

import rx.Subscriber;

public class ProfileEditPart2View extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "com.jalmelio.authlib.ui.view.ProfileEditPart2View";

    private View lineGender;
    private View lineBirthday;
    private View lineRegion;
    private View lineSlogan;
    private TextView genderText;
    private TextView birthdayText;
    private TextView regionText;
    private TextView sloganText;

    private UserProfile profile;
    private ProfileActivity activity;

    public ProfileEditPart2View(Context context) { this(context, null); }
    public ProfileEditPart2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view can only be inflated with a ProfileActivity context.
        this.activity = (ProfileActivity) context;
    }
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindListeners();
    }

    public void setData(UserProfile profile) {
        this.profile = profile;
        genderText.setText(profile.getGenderText());
        birthdayText.setText(profile.getBirthdayText());
        regionText.setText(profile.address);
        // The slogan is trimmed for display only; a null slogan leaves whatever text the view
        // already had.
        if ( profile.slogan != null ) { sloganText.setText( profile.slogan.trim() ); }
    }

    @Override public void onClick(View v) {
        if ( this.profile == null ) { return; }

        final int id = v.getId();

        // Rows are told apart by view id, so each needs its own id in the layout.
        if ( id == lineGender.getId() ) {
            showGenderPicker();
        } else if ( id == lineBirthday.getId() ) {
            showBirthdayPicker();
        } else if ( id == lineRegion.getId() ) {
            showRegionPicker();
        } else if ( id == lineSlogan.getId() ) {
            // The current slogan travels as a query parameter on the editor Uri.
            Uri uri = BaseActivity.newUriBuilder()
                    .path("profile/editor/slogan/")
                    .appendQueryParameter("slogan", this.profile.slogan)
                    .build();
            Intent intent = new Intent(activity, ProfileEditorActivity.class);
            intent.setData(uri);
            activity.startActivityForResult(intent, 1005);
        }
    }


    private void showGenderPicker() {
        // The current gender's index preselects the dialog, and the picked index is mapped back
        // through the same gender list.
        int checked = this.profile.getGenderPosition();

        PickerDialogs.pickGender(activity,this.profile.getGenderList(), checked, new PickerDialogs.GenderListener() {
            @Override public void onGenderPicked(int checkedId) {
                // The edit object comes from profile.getEditUserProfile(), and only the picked
                // field is set before saving.
                UserProfile.EditUserProfile newProfile = profile.getEditUserProfile();

                newProfile.gender = profile.getGenderList().get(checkedId).toString();
                genderText.setText(newProfile.gender);
                activity.saveEdit(newProfile);
            }
        });

    }

    private void showBirthdayPicker() {
        // The shown text, not the profile field, seeds the dialog, so a date picked earlier in
        // this view is preselected next time.
        String old = birthdayText.getText().toString();

        PickerDialogs.pickBirthday(activity, old, new PickerDialogs.BirthdayListener() {
            @Override public void onBirthdayPicked(String birthday) {
                // An empty result is ignored, so nothing is saved when the dialog returns no date.
                if (!TextUtils.isEmpty(birthday)) {
                    UserProfile.EditUserProfile newProfile = profile.getEditUserProfile();

                    newProfile.birthday = birthday;
                    birthdayText.setText(newProfile.birthday);
                    activity.saveEdit(newProfile);
                }
            }
        });
    }

    private void showRegionPicker() {
        // The picker opens only after the region list arrives. An error shows its message as a
        // toast, and a null or empty list shows a toast instead of a dialog.
        AuthRepository.getInstance(activity).getRegions().subscribe(
            new Subscriber<ArrayList<RegionInfo>>() {
                @Override public void onCompleted() {}
                @Override public void onError(Throwable e) {
                    activity.showToast( e.getMessage() );
                }
                @Override public void onNext(ArrayList<RegionInfo> list) {
                    if (list == null || list.size() == 0) {
                        activity.showToast("地区列表获取失败");
                        return;
                    }

                    String old = regionText.getText().toString();

                    PickerDialogs.pickRegion(activity, list,old ,new PickerDialogs.RegionListener() {
                        @Override public void onRegionPicked(String p, String c, int pid, int cid) {
                            UserProfile.EditUserProfile newProfile = profile.getEditUserProfile();

                            newProfile.province = p;
                            newProfile.city     = c;
                            // Province and city are joined with a space, so "P" and "C" give "P
                            // C", while the row text comes from getRegionText.
                            newProfile.address  = p + " " + c;
                            newProfile.pid = pid;
                            newProfile.cid = cid;
                            regionText.setText(newProfile.getRegionText());
                            activity.saveEdit(newProfile);
                        }
                    });
                }
            }
        );
    }

    private void initViews() {
        lineGender = findViewById(R.id.lineGender);
        lineBirthday = findViewById(R.id.lineBirthday);
        lineRegion = findViewById(R.id.lineRegion);
        genderText = findViewById(R.id.itemGender);
        birthdayText = findViewById(R.id.itemBirthday);
        regionText = findViewById(R.id.itemRegion);
        lineSlogan = findViewById(R.id.lineSlogan);
        sloganText = findViewById(R.id.itemSlogan);
    }

    private void bindListeners() {
        lineGender.setOnClickListener(this);
        lineBirthday.setOnClickListener(this);
        lineSlogan.setOnClickListener(this);
        lineRegion.setOnClickListener(this);
    }

}
