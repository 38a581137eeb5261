/*
 * Screen that asks the signed-in user for their current password and checks it with the account
 * service. onCreate sets the layout, then binds the views and listeners, then fetches the account
 * object and the phone extra from the launching intent. Tapping the next button first runs a local
 * empty check. If that passes, the password goes to verifyPassword, and a loading indicator stays
 * up until either callback reports the outcome in a toast.
 */
package com.jalmelio.authlib.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jalmelio.authlib.view.TitleBar;

/**
 * 验证密码界面
 */
public class VerifyPasswordActivity extends AccountBaseActivity implements View.OnClickListener {
    private Context context;
    private TitleBar titleBar;
    private MxEditTextPassword passwordEdit;
    private Button nextButton;
    private JalmelioAccount account;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before unlockOrientation, because that method looks views up by
        // id and would get null without it.
        setContentView(AuthResource.layout.mx_account_activity_verify_password);

        context=this;
        unlockOrientation();

        account = AccountProvider.getJalmelioAccount();
        phone = getIntent().getStringExtra("phone");
    }

    /**
     * 初始化view
     */
    private void unlockOrientation() {
        titleBar = findViewById(AuthResource.id.title_bar);
        passwordEdit = findViewById(AuthResource.id.edt_password_old);
        nextButton = findViewById(AuthResource.id.btn_next);
        nextButton.setOnClickListener(this);
        // The left button closes the screen; the right button has no action.
        titleBar.setOnBtnClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if(i== AuthResource.id.btn_next){
            isTranslucent();
        }
    }

    private void isTranslucent(){
        String password = passwordEdit.getText();
        // MxEditTextPassword.getText trims, so an empty or all-space password never reaches the
        // service. Instead the user gets a hint toast and the field shakes.
        if(TextUtils.isEmpty(password)){
            Toast.makeText(context,getResources().getString(AuthResource.string.mx_account_hint_password_old), Toast.LENGTH_SHORT).show();
            passwordEdit.shake();
            return;
        }
        // Both callbacks hide the loading indicator, so it is cleared whatever the outcome.
        showLoading();
        account.verifyPassword(password, new VoidCallback() {
            @Override
            protected void onSuccess() {
                hideLoading();
                Toast.makeText(context, getResources().getString(AuthResource.string.mx_account_verify_password_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int code, String message) {
                hideLoading();
                // The server message is appended after a colon, giving the fail text, then ':',
                // then the reason.
                Toast.makeText(context, getResources().getString(AuthResource.string.mx_account_verify_password_fail)+":"+message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
