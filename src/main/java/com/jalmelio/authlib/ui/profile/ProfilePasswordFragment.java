/*
 * Changes the user's password using inputs for the old and new password and a button that checks
 * them before calling AuthRepository.changePassword. An empty field or a new password shorter than
 * 6 characters only produces a toast. Otherwise each emitted value toasts success, an error toasts
 * its message, and completion finishes the hosting ProfileEditorActivity.
 */
package com.jalmelio.authlib.ui.profile;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

import rx.Subscriber;

public class ProfilePasswordFragment extends ProfileBaseFragment {
    private EditText oldPasswordInput, newPasswordInput;
    private Button submitButton;
    private ProfileEditorActivity activity;

    /**
     * The URI is not read here, and the arguments bundle stays empty.
     */
    public static ProfilePasswordFragment newInstance(Uri uri) {
        ProfilePasswordFragment passwordFragemnt = new ProfilePasswordFragment();
        Bundle bundle = new Bundle();

        passwordFragemnt.setArguments(bundle);

        return passwordFragemnt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(AuthResource.layout.mxauth_fragment_modify_password, container, false);

        oldPasswordInput = view.findViewById(AuthResource.id.oldPassword);
        newPasswordInput = (EditText) view.findViewById(AuthResource.id.newPassword);
        submitButton = view.findViewById(AuthResource.id.btnSubmit);

        bindToolbar(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a ProfileEditorActivity; submit uses it for toasts and
        // for finishing.
        activity = (ProfileEditorActivity) getActivity();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    private void submit() {
        final String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            activity.showToast("不能为空哦");
        } else if (newPassword.length() < 6) {
            activity.showToast("新密码需要6位以上");
        } else {
            AuthRepository.getInstance(activity).changePassword(oldPassword, newPassword)
                    .subscribe(new Subscriber<Boolean>() {
                        // Success is toasted from onNext, and the screen closes only on
                        // onCompleted, after all values arrive.
                        @Override
                        public void onCompleted() {
                            activity.finish();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            activity.showToast(throwable.getMessage());
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            activity.showToast("修改成功");
                        }
                    });
        }
    }
}
