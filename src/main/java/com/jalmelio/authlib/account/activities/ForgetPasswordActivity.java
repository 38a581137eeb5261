/*
 * Resets a password from an account identifier, a new password and a verification code, in either
 * phone mode or email mode. The starting mode comes from the stored "isPhone" flag, which reads as
 * true when absent. The account field is prefilled from the stored "mAccount" value. switchMode
 * keeps the mode state: it clears every input, resets the code view, and sets the hint, keyboard
 * type and length limit for the mode. Back and the title bar's left button both leave email mode
 * for phone mode first, and close the screen only from phone mode.
 */
package com.jalmelio.authlib.account.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.account.view.MxEditTextAccount;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jalmelio.authlib.account.view.MxEditTextVerifyCode;
import com.jalmelio.authlib.view.TitleBar;

/**
 * 忘记密码页
 */
public class ForgetPasswordActivity extends AccountBaseActivity implements View.OnClickListener {

    private TextView completeButton;
    private TitleBar titleBar;
    private JalmelioAccount account;

    private MxEditTextPassword passwordInput;
    private MxEditTextAccount accountInput;
    private MxEditTextVerifyCode verifyCodeInput;

    private boolean phoneMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_forget_password);
        initViews();
        account = AccountProvider.getJalmelioAccount();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        completeButton = findViewById(R.id.account_btn_complete);
        passwordInput = findViewById(R.id.account_password);
        accountInput = findViewById(R.id.account_name);
        verifyCodeInput = findViewById(R.id.account_verify_code);

        titleBar.setOnBtnClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
                if (phoneMode) {
                    finish();
                } else {
                    switchMode(true);
                }
            }

            @Override
            public void onRightClick() {

            }
        });

        accountInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        verifyCodeInput.setPhoneInput(accountInput);
        completeButton.setOnClickListener(this);

        // Both the mode flag and the prefill come from the stored values. The prefill must follow
        // switchMode, which empties the account field.
        phoneMode = getBooleanValue("isPhone");
        switchMode(phoneMode);
        if (phoneMode) {
            accountInput.setMaxLength(11);
        }
        accountInput.setText(getStringValue("mAccount"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_btn_complete) {
            submit();
        }
    }

    /**
     * Example: email mode allows up to 30 characters of email text, and phone mode allows 11
     * digits. Either switch discards all typed values and the code view's state.
     */
    private void switchMode(boolean sendPhone) {
        phoneMode = sendPhone;
        verifyCodeInput.reset();
        accountInput.setText("");
        passwordInput.setText("");
        verifyCodeInput.setVerifyCodeWay(sendPhone);
        if (sendPhone) {
            accountInput.setHint(getResources().getString(R.string.mx_account_hint_phone));
            accountInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            accountInput.setMaxLength(11);
        } else {
            accountInput.setHint(getResources().getString(R.string.mx_account_hint_email));
            accountInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            accountInput.setMaxLength(30);
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // The checks stop at the first problem, each with a toast: empty account, empty password,
        // password outside 8 to 20 characters, then empty code. The empty-account toast uses the
        // phone hint in both modes.
        String phone = accountInput.getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.mx_account_hint_phone),
                    Toast.LENGTH_SHORT).show();
            accountInput.shake();
            return;
        }

        String password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT)
                    .show();
            passwordInput.shake();
            return;
        }
        //密码长度为8-20位
        if (password.length() < 8 || password.length() > 20) {
            Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.mx_account_set_password), Toast.LENGTH_SHORT).show();
            return;
        }

        String verifycode = verifyCodeInput.getText();
        if (TextUtils.isEmpty(verifycode)) {
            Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT)
                    .show();
            verifyCodeInput.shake();
            return;
        }

        // resetPasswordByPhone is called in both modes with whatever the account field holds.
        resetPassword(phone, password, verifycode);
    }

    /**
     * 重置密码
     */
    private void resetPassword(String phone, String newPassword, String verifyCode) {
        showLoading();
        account.resetPasswordByPhone(phone, newPassword, verifyCode, new VoidCallback() {
            @Override
            protected void onSuccess() {
                // Success closes the screen directly. Failure hides the loading dialog and shows
                // the server message so the user can retry.
                finish();
            }

            @Override
            protected void onFailure(int code, String message) {
                hideLoading();
                Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In email mode, back switches to phone mode and clears the inputs instead of closing.
        if (!phoneMode) {
            switchMode(true);
        } else {
            super.onBackPressed();
        }
    }
}
