/*
 * Collects a phone number, a new password and a verification code, checks them in order, and asks
 * the shared JalmelioAccount to bind the phone. The screen closes on success. On failure it stays
 * open and shows the server message in a toast. The base class's loading dialog covers the
 * request. The "from" and "type" extras are read from the launching intent.
 */
package com.jalmelio.authlib.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
 * 绑定手机
 */
public class AccountBindPhoneActivity extends AccountBaseActivity implements View.OnClickListener {

    private JalmelioAccount account;

    private MxEditTextAccount accountInput;
    private MxEditTextPassword passwordInput;
    private MxEditTextVerifyCode verifyCodeInput;
    private Button completeButton;
    private TitleBar titleBar;

    private String from;
    private String bindType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before initViews and any showLoading call, since it sets the
        // context that the loading dialog inflates with.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_account_binding_phone);

        initViews();

        Intent actIt = getIntent();
        from = actIt.getStringExtra("from");
        bindType = actIt.getStringExtra("type");

        if (!TextUtils.isEmpty(from)) {

        }
        account = AccountProvider.getJalmelioAccount();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        completeButton = findViewById(R.id.account_btn_complete);
        passwordInput = findViewById(R.id.account_password);
        accountInput = findViewById(R.id.account_name);
        verifyCodeInput = findViewById(R.id.account_verify_code);

        // This field takes the phone number, so only the numeric keyboard is offered.
        accountInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        verifyCodeInput.setPhoneInput(accountInput);
        completeButton.setOnClickListener(this);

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
        if (v.getId() == R.id.account_btn_complete) {
            submit();
        }
    }

    /**
     * The checks stop at the first problem and nothing is sent. An empty field shakes, and a
     * password of the wrong length shows a toast. For example, a 7-character password stops with
     * the set-password hint, while 8 to 20 characters go on to the verification-code check.
     */
    private void submit() {
        String phone = accountInput.getText();
        if (TextUtils.isEmpty(phone)) {
            accountInput.shake();
            return;
        }

        String password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            passwordInput.shake();
            return;
        }

        //密码长度为8-20位
        if (password.length() < 8 || password.length() > 20) {
            Toast.makeText(AccountBindPhoneActivity.this,
                    getResources().getString(R.string.mx_account_set_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String verifycode = verifyCodeInput.getText();
        if (TextUtils.isEmpty(verifycode)) {
            verifyCodeInput.shake();
            return;
        }
        bindPhone(phone, password, verifycode);
    }

    private void bindPhone(String phone, String password, String verifycode) {
        // The dialog stays up until one of the two callbacks below hides it.
        showLoading();
        // Success closes the screen. Failure keeps the entered values in place, so the user can
        // retry after reading the message.
        account.bindPhone(phone, password, verifycode, new VoidCallback() {
            @Override
            protected void onSuccess() {
                hideLoading();
                finish();
            }

            @Override
            protected void onFailure(int code, String message) {
                hideLoading();
                Toast.makeText(AccountBindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
