/*
 * Edits the user's nickname, starting from the URI's nickname query parameter pre-filled in an
 * input. A tap on the toolbar submit view sends the new value through
 * AuthRepository.updateProfile. On completion the activity gets RESULT_OK with the nickname as an
 * extra and finishes; on error the throwable's message is toasted. The host must be a
 * ProfileEditorActivity, since it is cast in onActivityCreated and used for toasts and results.
 */
package com.jalmelio.authlib.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

import rx.Subscriber;

public class ProfileNicknameFragment extends ProfileBaseFragment implements View.OnClickListener {
    private TextView submitButton;
    private EditText nicknameInput;
    private ProfileEditorActivity activity;
    private String nickname;

    /**
     * A missing nickname parameter is stored as null, which onCreateView turns into an empty
     * string.
     */
    public static ProfileNicknameFragment newInstance(Uri uri) {
        ProfileNicknameFragment passwordFragemnt = new ProfileNicknameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("nickname", uri.getQueryParameter("nickname"));
        passwordFragemnt.setArguments(bundle);

        return passwordFragemnt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Guarantees bindViews gets a non-null string, so an absent parameter just leaves the
        // input empty.
        nickname = bundle.getString("nickname") == null? "":bundle.getString("nickname");
        View view = inflater.inflate(AuthResource.layout.mxauth_fragment_modify_nickname, container, false);

        bindToolbar(view);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so submitButton is already bound when the
        // listener is attached.
        activity = (ProfileEditorActivity) getActivity();

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == submitButton.getId()) {
            submit();
        }
    }

    /**
     * Blank input stops with a toast and sends no request. Only the nickname field of a fresh
     * EditUserProfile is filled before the update.
     */
    private void submit() {
        final String nickname = this.nicknameInput.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            this.activity.showToast("昵称不能为空");
            return;
        }

        UserProfile.EditUserProfile editUserProfile = new UserProfile().getEditUserProfile();
        editUserProfile.nickname = nickname;
        AuthRepository.getInstance(this.activity).updateProfile(editUserProfile)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        ProfileNicknameFragment.this.activity.showToast("昵称修改成功");
                        Intent intent = new Intent();
                        // The extra re-reads the input at completion time, not the value captured
                        // when the request was sent.
                        intent.putExtra("nickname", nicknameInput.getText().toString());
                        ProfileNicknameFragment.this.activity.setResult(Activity.RESULT_OK, intent);
                        ProfileNicknameFragment.this.activity.finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ProfileNicknameFragment.this.activity.showToast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    private void bindViews(View view) {
        submitButton = view.findViewById(AuthResource.id.toolbarSubmit);
        nicknameInput = view.findViewById(AuthResource.id.nickname);
        nicknameInput.setText(nickname);
        if (!TextUtils.isEmpty(nickname) && nickname.length() > 0)
        {
            // Puts the cursor after the text but no further than position 8. For a 10-character
            // nickname it lands at 8; for "abc" it lands at 3.
            nicknameInput.setSelection(nickname.length()<8?nickname.length():8);
        }
    }
}
