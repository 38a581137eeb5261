/*
 * Shows the bound phone number in masked form and prepares a verification-code field for resetting
 * the password by SMS. onCreate reads the "phone" extra, then unlockOrientation masks it into the
 * label and hands the full number to the code input.
 */
package com.jalmelio.authlib.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jalmelio.authlib.account.view.MxEditTextVerifyCode;
import com.jalmelio.authlib.view.TitleBar;

public class ResetPasswordByPhoneActivity extends AccountBaseActivity implements View.OnClickListener{

    private Context context;
    private TitleBar titleBar;
    private TextView phoneText;
    private MxEditTextVerifyCode verifyCodeInput;
    private MxEditTextPassword newPasswordInput;
    private Button confirmButton;

    private JalmelioAccount jalmelioAccount;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_reset_pwd_by_phone);
        context = this;
        // unlockOrientation slices this string right away, so the launching intent must supply a
        // "phone" extra of at least 7 characters.
        phoneNumber = getIntent().getStringExtra("phone");
        unlockOrientation();
        jalmelioAccount = AccountProvider.getJalmelioAccount();
    }

    private void unlockOrientation() {
        titleBar = findViewById(R.id.title_bar);

        verifyCodeInput = findViewById(R.id.edt_verifycode);
        newPasswordInput = findViewById(R.id.edt_password_new);
        phoneText = findViewById(R.id.tv_bind_phone);

        // Keeps the first three characters and everything from index 7 on, e.g. 12345678901
        // becomes 123****8901, appended to the current-bind-phone text.
        String phone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
        phoneText.setText(getResources().getString(R.string.mx_account_current_bind_phone) + phone);

        // The code input gets the full unmasked number, not the masked label text.
        verifyCodeInput.setPhone(phoneNumber);
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);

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
    }
}
