/*
 * Changes the password by checking the old one and submitting a new one through modifyPassword,
 * closing the screen on success. A link instead opens ResetPasswordByPhoneActivity, passing on the
 * "phone" extra this screen was started with. Inputs are trimmed and validated before any network
 * call, and the loading indicator covers the request.
 */
package com.jalmelio.authlib.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jalmelio.authlib.view.TitleBar;

public class ResetPasswordByPwdActivity extends AccountBaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private MxEditTextPassword oldPasswordInput;
    private MxEditTextPassword newPasswordInput;
    private Button confirmButton;
    private TextView verifyLink;

    private Context context;

    /**
     * Kept only to pass on to ResetPasswordByPhoneActivity, which slices it and so needs at least
     * 7 characters.
     */
    private String phoneNumber;

    private JalmelioAccount jalmelioAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_reset_password);
        context = this;
        phoneNumber = getIntent().getStringExtra("phone");
        unlockOrientation();
        // Assigned after the views are wired; it is first used on a confirm click, which cannot
        // happen before onCreate returns.
        jalmelioAccount = AccountProvider.getJalmelioAccount();
    }

    private void unlockOrientation() {
        titleBar = findViewById(R.id.title_bar);

        oldPasswordInput = findViewById(R.id.edt_password_old);
        newPasswordInput = findViewById(R.id.edt_password_new);
        verifyLink = findViewById(R.id.tv_verify);
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        verifyLink.setOnClickListener(this);

        titleBar.setOnBtnClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            isTranslucent();
        } else if (id == R.id.tv_verify) {
            // The by-phone screen reads this extra in onCreate, so it must carry the number
            // received here.
            Intent intent = new Intent(this, ResetPasswordByPhoneActivity.class);
            intent.putExtra("phone", phoneNumber);
            startActivity(intent);
        }
    }

    /**
     * Validates the old password, then the new one, then the new length of 8 to 20 after trimming;
     * e.g. "  abcdefg  " trims to 7 characters and fails the short check. The old password only
     * has to be non-empty.
     */
    private void isTranslucent() {
        String password = oldPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            oldPasswordInput.shake();
            Toast.makeText(context, getResources().getString(R.string.mx_account_hint_password_old), Toast.LENGTH_SHORT).show();
            return;
        }
        String newPassWord = newPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPassWord)) {
            newPasswordInput.shake();
            Toast.makeText(context, getResources().getString(R.string.mx_account_hint_new_password), Toast.LENGTH_SHORT).show();
            return;
        }

        if(newPassWord.length()<8){
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
            return;
        }

        if(newPassWord.length()>20){
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        // Success closes the screen without a toast; failure shows a fixed modify-fail string
        // rather than the server message.
        jalmelioAccount.modifyPassword(password, newPassWord, new VoidCallback() {

            @Override
            protected void onSuccess() {
                hideLoading();
                finish();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                hideLoading();
                Toast.makeText(context, getResources().getString(R.string.mx_account_password_modify_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
