/*
 * Edits the user's slogan with a live character counter. The initial text comes from the URI's
 * slogan parameter, and each edit updates an "n/140" label. The toolbar submit view sends the text
 * through AuthRepository.updateProfile. Completion returns the submitted text as a "slogan" extra
 * with RESULT_OK and finishes the hosting ProfileEditorActivity; an error toasts the throwable's
 * message.
 */
package com.jalmelio.authlib.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class ProfileSloganFragment extends ProfileBaseFragment implements View.OnClickListener {
    private TextView submitButton;
    private TextView countText;
    private EditText sloganInput;
    private ProfileEditorActivity activity;
    private String slogan;

    public static ProfileSloganFragment newInstance(Uri uri) {
        ProfileSloganFragment passwordFragemnt = new ProfileSloganFragment();
        Bundle bundle = new Bundle();
        bundle.putString("slogan", uri.getQueryParameter("slogan"));
        passwordFragemnt.setArguments(bundle);

        return passwordFragemnt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Null becomes an empty string, so bindViews can call setText and length without a check.
        slogan = bundle.getString("slogan") == null? "":bundle.getString("slogan");
        View view = inflater.inflate(AuthResource.layout.mxauth_fragment_modify_slogan, container, false);

        bindToolbar(view);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
     * The text is captured as a final local before the request, so the result extra carries
     * exactly what was sent even if the input changes while waiting.
     */
    private void submit() {
        final String text = this.sloganInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            this.activity.showToast("签名内容不能为空哦");
            return;
        }

        // Only the slogan field of a fresh EditUserProfile is set for this update.
        UserProfile.EditUserProfile editUserProfile = new UserProfile().getEditUserProfile();
        editUserProfile.slogan = text;
        AuthRepository.getInstance(this.activity).updateProfile(editUserProfile)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        activity.showToast("个性签名修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("slogan", text);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        activity.showToast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    private void bindViews(View view) {
        submitButton = view.findViewById(AuthResource.id.toolbarSubmit);
        sloganInput = view.findViewById(AuthResource.id.slogan);
        countText = view.findViewById(AuthResource.id.textNumCount);
        sloganInput.setText(slogan);
        // The watcher is added only after setText, so the initial fill does not trigger it. That
        // is why the counter is set here by hand: a 12-character slogan shows "12/140" with the
        // cursor at the end. An empty slogan leaves the counter as the layout defines it until the
        // first edit.
        if (!TextUtils.isEmpty(slogan) && slogan.length() > 0)
        {
            sloganInput.setSelection(slogan.length());
            countText.setText(slogan.length() + "/140");
        }

        sloganInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the full current length after every edit; typing a fifth character shows
                // "5/140".
                countText.setText(s.length()+"/140");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
