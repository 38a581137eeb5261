/*
 * Runs the login screen, offering phone-and-password login or a QQ, WeChat or Weibo login. Each
 * path is followed by a token exchange with AuthRepository that stores the resulting auth info and
 * broadcasts the logged-in state. Both paths meet in completeLogin, which signs the current token
 * with a timestamp and calls loginByToken. On success it saves the result, sets result code 1002,
 * sends the broadcast and finishes. onResume also enters completeLogin whenever the account
 * already reports being logged in, so returning from another screen or app while logged in
 * completes the login without a new click. Click handling and onActivityResult share the
 * third-party login fields, which every click clears before one may be set again.
 */
package com.jalmelio.authlib.account.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cyranor.utilslibrary.utils.PermissionUtils;
import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.DataCallback;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.pojo.AccountInfoPojo;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.account.view.MxEditTextAccount;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.authlib.util.SignUtil;
import com.jalmelio.authlib.view.TitleBar;
import com.jallalix.video.analytics.AnalyticsHelper;

import rx.Subscriber;

/**
 * 账号登录
 */
public class AccountMainActivity extends AccountBaseActivity implements View.OnClickListener {
    /**
     * Shared account from AccountProvider, used for phone login, the logged-in check and token
     * reads.
     */
    private JalmelioAccount account;

    private LinearLayout qqLayout;
    private LinearLayout wechatLayout;
    private LinearLayout weiboLayout;

    private TextView agreementView;
    private TextView loginButton;
    private TitleBar titleBar;

    private MxEditTextAccount phoneInput;
    private MxEditTextPassword passwordInput;
    private TextView registerView;
    private TextView forgetPwdView;

    /**
     * Each holds the provider created by the last matching click, so onActivityResult can forward
     * results to it.
     */
    private ThirdPartyLogin qqLogin;
    private ThirdPartyLogin wechatLogin;
    private ThirdPartyLogin weiboLogin;

    private Context context;

    private String from;
    /**
     * Label of the chosen login channel; a third-party failure passes it to recordLoginStatus, and
     * a phone login sets it on success.
     */
    private String loginChannel = "";

    private String msgCategory="MyMsg";
    private String collCategory="MyColl";
    private String diyCategory="DIY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_home);
        context = this;
        account = AccountProvider.getJalmelioAccount();

        from = getIntent().getStringExtra("from");
        getIntent().getStringExtra("way");

        initViews();

        // Asks for WRITE_APN_SETTINGS under request code 10086 only when the permission is not
        // already granted. onRequestPermissionsResult matches the same code.
        requestApnPermission();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        loginButton = findViewById(R.id.btn_login);
        qqLayout = findViewById(R.id.ll_login_qq);
        wechatLayout = findViewById(R.id.ll_login_wechat);
        weiboLayout = findViewById(R.id.ll_login_weibo);
        agreementView = findViewById(R.id.tv_agreement);
        passwordInput = findViewById(R.id.account_password);
        phoneInput = findViewById(R.id.account_phone);
        registerView = findViewById(R.id.tv_register);
        forgetPwdView = findViewById(R.id.tv_forget_pwd);

        registerView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);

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

    private void requestApnPermission() {
        if(!PermissionUtils.hasPermission(this,Manifest.permission.WRITE_APN_SETTINGS)){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_APN_SETTINGS},10086);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==10086 && grantResults.length > 0) {
            int i = grantResults[0];
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing first leaves at most one third-party field set after this click, so results are
        // not forwarded to a provider from an earlier choice.
        clearThirdPartyLogins();

        int id = v.getId();
        if (id == R.id.btn_login) {//登录按钮
            loginByPhone();
        } else if (id == R.id.tv_register) {
            Intent intent = new Intent(context, RegisterActivity.class);
            intent.putExtra("from", from);
            // Request code 1004 lets onActivityResult close this screen as well when registration
            // returns RESULT_OK.
            startActivityForResult(intent, 1004);
        } else if (id == R.id.tv_forget_pwd) {
            Intent thedIntent = new Intent(this, ForgetPasswordActivity.class);
            startActivityForResult(thedIntent, 1006);
        } else if (id == R.id.ll_login_qq) {//QQ登录
            loginChannel = "QQ";
            qqLogin = AccountProvider.getThirdPartyAccount(ThirdPartyAccountType.QQ);
            loginByThirdParty(qqLogin);
        } else if (id == R.id.ll_login_wechat) {//微信登录
            loginChannel = "微信";
            wechatLogin = AccountProvider.getThirdPartyAccount(ThirdPartyAccountType.WECHAT);
            loginByThirdParty(wechatLogin);
        } else if (id == R.id.ll_login_weibo) {//微博登录
            loginChannel = "微博";
            weiboLogin = AccountProvider.getThirdPartyAccount(ThirdPartyAccountType.WEIBO);
            loginByThirdParty(weiboLogin);
        } else if (id == R.id.tv_agreement) {//注册协议

        }
    }

    private void loginByThirdParty(ThirdPartyLogin thirdPartyLogin) {
        Log.i("double" ,"AccountMainActivity:============counttoken====main=====loginByOther==");
        showLoading();
        thirdPartyLogin.login(this, new VoidCallback() {
            @Override
            protected void onSuccess() {
                hideLoading();
                // completeLogin(true) takes the token from TokenStore for the exchange.
                completeLogin(true);
                reportLoginResult(true);
            }

            @Override
            protected void onFailure(int code, String message) {
                hideLoading();
                Log.i("double" ,"AccountMainActivity: loginByOther onFailure message = "+ message + ",code = "+code);
                Toast.makeText(AccountMainActivity.this, "登录失败 " + message, Toast.LENGTH_SHORT).show();
                recordLoginStatus(loginChannel, "failed");
                reportLoginResult(false);
            }
        });
    }

    /**
     * The flag selects the token source. True reads TokenStore and also gives the token to
     * AuthManager; false reads the account's own token and does not pass it on. Every call in this
     * class passes true. The account-info request runs alongside the token login and only logs its
     * outcome.
     */
    private void completeLogin(boolean isJalmelioAccount) {
        showLoading();
        loadAccountInfo();
        String accountKey;
        if (isJalmelioAccount) {
            accountKey = TokenStore.getToken();
            AuthManager.getInstance().setToken(accountKey);
            Log.i("double" ,"AccountMainActivity:============counttoken====main=======");
        } else {
            accountKey = account.getToken();
            Log.i("double" ,"AccountMainActivity:============counttoken====third=======");
        }

        Log.i("double" ,"AccountMainActivity:============counttoken===========");

        // The same timestamp string is both signed and sent, so the timestamp and sign passed to
        // loginByToken always belong together.
        String timestamp=String.valueOf(System.currentTimeMillis());
        String sign= SignUtil.sign(accountKey,timestamp);

        AuthRepository.getInstance(this).loginByToken(accountKey,timestamp,sign).subscribe(
                new Subscriber<UserAuthInfo>() {

                    @Override
                    public void onCompleted() {
                        Log.i("double" ,"AccountMainActivity:248");
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        Log.i("double" ,"AccountMainActivity:254      "+e.getMessage());
                        Toast.makeText(AccountMainActivity.this, "登录失败:请确认帐号密码是否正确！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserAuthInfo userAuthInfo) {
                        hideLoading();
                        Toast.makeText(AccountMainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        AuthManager.getInstance().saveAuthInfo(userAuthInfo);
                        // Result code 1002 marks a successful login for the activity that started
                        // this one.
                        setResult(1002);

                        MxAuthStateReceiver.sendStateBroadcast(context, true,userAuthInfo);//发送登录成功的广播
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QQ and Weibo providers receive forwarded results; each receives them only if
        // the last click created it.
        if (qqLogin != null) {
            qqLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (weiboLogin != null) {
            weiboLogin.onActivityResult(requestCode, resultCode, data);
        }
        // A registration screen (1004) that returns RESULT_OK closes the login screen too.
        if(resultCode== Activity.RESULT_OK && requestCode==1004){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding first removes a dialog left from before the pause. completeLogin then shows it
        // again if the account is logged in.
        hideLoading();
        if (account.isLoggedIn()) {
            completeLogin(true);
        }
    }

    /**
     * An empty phone or password shows its hint in a toast and shakes the field. This screen does
     * no length check, unlike the bind and reset screens.
     */
    private void loginByPhone() {
        String phone = phoneInput.getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.mx_account_hint_name), Toast.LENGTH_SHORT)
                    .show();
            phoneInput.shake();
            return;
        }
        String password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT)
                    .show();
            passwordInput.shake();
            return;
        }

        showLoading();
        account.login(phone, password, new VoidCallback() {
            @Override
            public void onSuccess() {
                loginChannel = "手机号";
                Log.i("double" , "AccountMainActivity:=======mAccount=====login success===");
                // The token set here is replaced inside completeLogin(true) by the one read from
                // TokenStore. The loading dialog stays up, because completeLogin shows it again
                // for the token exchange.
                AuthManager.getInstance().setToken(account.getToken());
                completeLogin(true);
                reportLoginResult(true);
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the dialog is hidden, the failure is reported and the server message
                // is shown; no token exchange follows.
                hideLoading();
                reportLoginResult(false);
                Toast.makeText(AccountMainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void reportLoginResult(boolean success) {
        // Sends the Signin_yyapp event with statu set to succ or fail, plus the "from" extra of
        // the launching intent.
        AnalyticsHelper.onEventWithParams(this, "Signin_yyapp", "statu", success ? "succ" : "fail", "from", from);
    }

    private void clearThirdPartyLogins() {
        qqLogin = null;
        wechatLogin = null;
        weiboLogin = null;
    }

    private void loadAccountInfo() {
        account.getAccountInfo(new DataCallback() {
            @Override
            protected void onData(Object data) {
                handleAccountInfo((AccountInfoPojo) data);
            }

            @Override
            protected void onFailure(int code, String message) {
                Log.i("double" , "AccountMainActivity:=========mAccount=====22=====");
            }

            protected void handleAccountInfo(AccountInfoPojo info) {
                Log.i("double" , "AccountMainActivity:=======mAccount=====11===");
            }
        });
    }

    private void recordLoginStatus(String type, String state) {
    }
}
