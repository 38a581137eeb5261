/*
 * Registers a new account from a phone number, SMS verification code and password, then signs in
 * with the same credentials. onCreate reads the "from" extra for analytics, wires the inputs, and
 * asks the account service for supported products to fill a grid. The register button validates
 * inputs in a fixed order, calls register, and on its success calls login; every outcome of either
 * call sends one Signin_yyapp event. A successful login sets RESULT_OK and closes the screen,
 * while the agreement and policy links open WebActivity with a title and URL.
 */
package com.jalmelio.authlib.account.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.callback.DataCallback;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.pojo.ProductPojo;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.account.adapter.ProductGridAdapter;
import com.jalmelio.authlib.account.view.MxEditTextAccount;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jalmelio.authlib.account.view.MxEditTextVerifyCode;
import com.jalmelio.authlib.view.TitleBar;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.util.List;

public class RegisterActivity extends AccountBaseActivity implements View.OnClickListener {

    private Context context;
    private TitleBar titleBar;
    private MxEditTextAccount phoneInput;
    private MxEditTextPassword passwordInput;
    private MxEditTextVerifyCode verifyCodeInput;
    private TextView agreementView;
    private TextView policyView;
    private ImageView logoView;
    private TextView registerButton;

    private LinearLayout bottomMenu;
    private GridView productGrid;
    private ProductGridAdapter productAdapter;
    private LinearLayout tipsLayout;
    private LinearLayout contentLayout;

    /**
     * Kept in fields because registerAccount reuses them to log in after register succeeds.
     */
    private String phoneNumber;
    private String password;

    private JalmelioAccount jalmelioAccount;
    /**
     * Source sent with every sign-in event; "other" unless the launching intent carries a
     * non-empty "from" extra.
     */
    private String fromSource = "other";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_register);
        context = this;
        jalmelioAccount = AccountProvider.getJalmelioAccount();
        String extra = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(extra)) {
            fromSource = extra;
        }
        unlockOrientation();
        isTranslucent();
    }

    /**
     * Looks up the views, limits phone entry to at most 11 digits, links the verification-code
     * input to the phone input, routes register, agreement and policy clicks to onClick, and
     * attaches an empty ProductGridAdapter that isTranslucent fills later.
     */
    private void unlockOrientation() {
        titleBar = findViewById(R.id.title_bar);

        registerButton = findViewById(R.id.btn_register);
        passwordInput = findViewById(R.id.account_password);
        phoneInput = findViewById(R.id.account_phone);
        verifyCodeInput = findViewById(R.id.account_verify_code);
        contentLayout = findViewById(R.id.ll_content);
        agreementView = findViewById(R.id.tv_agreement);
        policyView = findViewById(R.id.tv_policy);
        bottomMenu = findViewById(R.id.ll_botton_menu);
        tipsLayout = findViewById(R.id.ll_tips);
        logoView = findViewById(R.id.iv_logo);
        productGrid = findViewById(R.id.grid_product_list);

        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setMaxLength(11);

        registerButton.setOnClickListener(this);
        verifyCodeInput.setPhoneInput(phoneInput);
        titleBar.setOnBtnClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        agreementView.setOnClickListener(this);
        policyView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        verifyCodeInput.setPhoneInput(phoneInput);
        productAdapter = new ProductGridAdapter(context);
        productGrid.setAdapter(productAdapter);
    }

    /**
     * Fetches supported products. A null or empty list leaves the bottom menu and tips as the
     * layout defines them; a non-empty one shows both, fills the adapter and fades the menu in. A
     * failure toasts the message.
     */
    private void isTranslucent() {
        jalmelioAccount.getSupportProducts(new DataCallback<List<ProductPojo>>() {
            @Override
            protected void onData(List<ProductPojo> products) {
                handleProducts(products);
            }

            protected void handleProducts(List<ProductPojo> products) {
                if (products != null && products.size() > 0) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    tipsLayout.setVisibility(View.VISIBLE);
                    productAdapter.setProducts(products);
                    animateMenuIn();
                }
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void animateMenuIn() {
        // Fades the menu's alpha from 0 to 1 over 600 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomMenu, "alpha", new float[]{0f, 1f});
        animator.setDuration(600);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // One intent is built on every click but started only for the two links, each carrying the
        // title and url extras that WebActivity receives.
        Intent intent = new Intent(this, WebActivity.class);
        int id = v.getId();
        if (id == R.id.btn_register) {
            submitRegistration();
        } else if (id == R.id.tv_agreement) {
            intent.putExtra("title", "账号协议");
            intent.putExtra("url", "http://web.videoapp.example/video/protocol/protocol.html");
            startActivity(intent);
        } else if (id == R.id.tv_policy) {
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "http://web.videoapp.example/video/protocol/index.html");
            startActivity(intent);
        }
    }

    /**
     * Checks phone, then code, then password presence, then password length between 8 and 20
     * characters inclusive; the first failure toasts and returns, and the three empty checks also
     * shake their field. E.g. a 7-character password fails the short check, 21 fails the long one,
     * and 8 or 20 pass.
     */
    private void submitRegistration() {

        phoneNumber = phoneInput.getText();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, getResources().getString(R.string.mx_account_hint_phone), Toast.LENGTH_SHORT).show();
            phoneInput.shake();
            return;
        }

        String code = verifyCodeInput.getText();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
            verifyCodeInput.shake();
            return;
        }

        password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT).show();
            passwordInput.shake();
            return;
        }

        if(password.length()<8){
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
            return;
        }

        if(password.length()>20){
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading indicator stays up across both register and login2. Each failure path hides
        // it, and on success it is hidden only after login succeeds.
        showLoading();

        // register takes the code as its third argument; success moves on to login instead of
        // finishing here.
        jalmelioAccount.register(phoneNumber, password, code, new VoidCallback() {

            @Override
            protected void onSuccess() {
                registerAccount();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                hideLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                reportSignin(false);
            }
        });
    }

    /**
     * Logs in with the stored phoneNumber and password. Success reports a successful sign-in,
     * hides loading, toasts and finishes with RESULT_OK; failure hides loading, toasts the server
     * message and reports a failed sign-in.
     */
    private void registerAccount() {
        jalmelioAccount.login(phoneNumber, password, new VoidCallback() {
            @Override
            protected void onSuccess() {
                reportSignin(true);
                hideLoading();
                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                onRegisterSuccess();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                hideLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                reportSignin(false);
            }
        });
    }

    private void onRegisterSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends Signin_yyapp with statu set to succ or fail and from set to fromSource; e.g. a failed
     * register from the default source sends statu fail, from other.
     */
    private void reportSignin(boolean succ) {
        AnalyticsHelper.onEventWithParams(this, "Signin_yyapp", "statu", succ ? "succ" : "fail", "from", fromSource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
