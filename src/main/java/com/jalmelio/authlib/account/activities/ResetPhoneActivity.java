/*
 * Binds a new phone number to the account using an SMS verification code and a password passed in
 * by the caller. onCreate reads the "password" extra, wires the phone and code inputs, and
 * pre-fills the phone field with the value getStringValue returns for "mAccount". The confirm
 * button checks that both fields are non-empty, then calls bindPhone, toasting and closing on
 * success or showing the server message on failure.
 */
package com.jalmelio.authlib.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.account.view.MxEditTextAccount;
import com.jalmelio.authlib.account.view.MxEditTextVerifyCode;
import com.jalmelio.authlib.view.TitleBar;

public class ResetPhoneActivity extends AccountBaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private MxEditTextAccount phoneInput;
    private MxEditTextVerifyCode verifyCodeInput;
    private Button confirmButton;
    /**
     * Comes from the launching intent and is passed unchanged to bindPhone; this screen has no
     * password field.
     */
    private String password;

    private Context context;
    private JalmelioAccount jalmelioAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_reset_phone);
        context = this;
        password = getIntent().getStringExtra("password");
        unlockOrientation();
        // Assigned after the views are wired; it is first used on a confirm click, which cannot
        // happen before onCreate returns.
        jalmelioAccount = AccountProvider.getJalmelioAccount();
    }

    private void unlockOrientation() {
        titleBar = findViewById(R.id.title_bar);

        phoneInput = findViewById(R.id.edt_phone);
        verifyCodeInput = findViewById(R.id.account_verify_code);
        // Links the code input to the phone input, which then accepts only digits, at most 11.
        verifyCodeInput.setPhoneInput(phoneInput);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setMaxLength(11);

        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);

        phoneInput.setText(getStringValue("mAccount"));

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
        }
    }

    /**
     * The only checks are that phone and code are non-empty, in that order, each failure toasting
     * and shaking its field; the 11-digit limit comes from the input itself. bindPhone receives
     * phone, password and code in that order.
     */
    private void isTranslucent() {
        String phone = phoneInput.getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_new_phone), Toast.LENGTH_SHORT).show();
            phoneInput.shake();
            return;
        }

        String code = verifyCodeInput.getText();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
            verifyCodeInput.shake();
            return;
        }
        showLoading();
        // Loading is hidden on both outcomes, and the screen closes only on success.
        jalmelioAccount.bindPhone(phone, password, code, new VoidCallback() {

            @Override
            protected void onSuccess() {
                hideLoading();
                Toast.makeText(context, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                hideLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
