/*
 * Login screen offering QQ, WeChat and a direct username login, each ending the same way. The
 * platform yields credentials, AuthRepository exchanges them for a UserAuthInfo, and on success
 * the activity broadcasts the logged-in state and closes. QQ results come back through
 * onActivityResult into the Tencent SDK and then to the QqLoginCallback methods. WeChat results
 * arrive as a starting or new intent whose action is wechat_resp, with a code in its extras. A
 * progress bar shows while a request runs and is hidden on completion, on error, or when a result
 * or intent arrives.
 */
package com.jalmelio.authlib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.platform.qq.QqLogin;
import com.jalmelio.authlib.platform.qq.QqLogin.QqLoginCallback;
import com.jalmelio.authlib.platform.wechat.WechatLogin;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.tencent.tauth.Tencent;
import com.jallalix.video.analytics.EventTracker;

import rx.Subscriber;

public class LoginActivity extends BaseActivity implements QqLoginCallback {
    private static final String TAG = LoginActivity.class.getName();
    private ProgressBar progressBar;
    QqLogin qqLogin;
    WechatLogin wechatLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that BaseActivity can find and wire the
        // toolbar.
        setContentView(AuthResource.layout.mxauth_login_activity);
        super.onCreate(savedInstanceState);
        // progressBar must be looked up before handleIntent runs, because handleIntent calls
        // setLoading first.
        progressBar = findViewById(AuthResource.id.loginProgress);
        initViews();
        bindRegisterButton();
        bindLoginButtons();
        handleIntent();
        // Set in onCreate, before onResume runs, so that the analytics page start is reported for
        // this path.
        super.setPagePath("/auth/login");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleIntent read the new one through getIntent.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // Any incoming intent, including a WeChat reply, ends the spinner started by a login
        // button.
        setLoading(false);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // The action match ignores case; any other non-null action is ignored.
        if (action != null && action.equalsIgnoreCase("wechat_resp")) {
            handleWechatResponse(intent.getExtras());
            return;
        }
    }

    @Override
    public void onLoginSuccess(String openId, String accessToken) {
        // Both values are needed for the server call; an empty one stops here with a toast and
        // makes no request.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            Toast.makeText(this, "QQ登录异常", Toast.LENGTH_SHORT).show();
            return;
        }
        setLoading(true);
        // An empty string is sent as the third argument, whereas onLoginSuccessWithInfo forwards
        // its extra value.
        AuthRepository.getInstance(this).loginByQq(openId, accessToken, "")
                .subscribe(new Subscriber<UserAuthInfo>() {
                    @Override
                    public void onCompleted() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        setLoading(false);
                        Toast.makeText(LoginActivity.this, "QQ登录失败:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserAuthInfo userAuthInfo) {
                        // Logs an event named by the login type and labelled with the user id,
                        // then closes the screen through finishIfLoggedIn.
                        EventTracker.onEventWithLabel(""+userAuthInfo.loginType,""+userAuthInfo.user.id);
                        finishIfLoggedIn(1003);
                    }
                });
    }


    @Override
    public void onLoginSuccessWithInfo(String openId, String accessToken, String other) {
        // Same flow as onLoginSuccess, except that the extra value is also required and is passed
        // through to the server.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(other)) {
            Toast.makeText(this, "QQ登录异常", Toast.LENGTH_SHORT).show();
            return;
        }
        setLoading(true);
        AuthRepository.getInstance(this).loginByQq(openId, accessToken, other)
                .subscribe(new Subscriber<UserAuthInfo>() {
                    @Override
                    public void onCompleted() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        setLoading(false);
                        Toast.makeText(LoginActivity.this, "QQ登录失败:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserAuthInfo userAuthInfo) {
                        EventTracker.onEventWithLabel(""+userAuthInfo.loginType,""+userAuthInfo.user.id);
                        finishIfLoggedIn(1003);
                    }
                });

    }

    private void handleWechatResponse(Bundle bunde) {

        // A missing code means no authorization came back, so the message extra is shown instead
        // and no request is made.
        String code = bunde.getString("code");
        Log.i("MX", "code--->" + code);
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "微信登录失败:" + bunde.getString("message"), Toast.LENGTH_SHORT).show();
            return;
        }
        setLoading(true);
        // Exchanges the code for a UserAuthInfo. onNext closes the screen, while onError only
        // hides the spinner and shows the error message.
        AuthRepository.getInstance(this).loginByWechat(code)
                .subscribe(new Subscriber<UserAuthInfo>() {
                    @Override
                    public void onCompleted() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        setLoading(false);
                        Log.i("MX", "" + throwable.getMessage());
                        Toast.makeText(LoginActivity.this, "微信登录失败:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserAuthInfo userAuthInfo) {
                        EventTracker.onEventWithLabel(""+userAuthInfo.loginType,""+userAuthInfo.user.id);
                        finishIfLoggedIn(1003);
                    }
                });
    }

    private void bindRegisterButton() {

        findViewById(AuthResource.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoading(true);
                // logs in with a fixed account
                AuthRepository.getInstance(LoginActivity.this).loginByUsername("demo_user", "YOUR_PASSWORD")
                        .subscribe(new Subscriber<UserAuthInfo>() {
                            @Override
                            public void onCompleted() {
                                Log.i("MX", "LoginActivity:248");
                                setLoading(false);
                                // Unlike the platform logins, this one closes the screen in
                                // onCompleted rather than onNext, so it finishes only after the
                                // stream ends without error.
                                finishIfLoggedIn(1003);

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.i("MX", "LoginActivity:254      " + throwable.getMessage());

                                Toast.makeText(LoginActivity.this, "登录失败:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                setLoading(false);
                            }

                            @Override
                            public void onNext(UserAuthInfo userAuthInfo) {
                                Log.i("MX", "LoginActivity:261");
                            }
                        });
            }
        });
    }


    private void initViews() {
    }

    private void bindLoginButtons() {

        View qqBtn = findViewById(AuthResource.id.qqBtn);
        View weixinBtn = findViewById(AuthResource.id.weixinBtn);
        View weiboBtn = findViewById(AuthResource.id.weiboBtn);

        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new QqLogin is created on each tap and kept in the field, so onActivityResult
                // can reach its loginListener.
                qqLogin = new QqLogin(LoginActivity.this, LoginActivity.this);
                setLoading(true);
                qqLogin.login();
            }
        });
        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WeChat outcome is not delivered to this listener; handleIntent picks it up
                // from an intent with the wechat_resp action.
                wechatLogin = new WechatLogin(LoginActivity.this);
                setLoading(true);

                wechatLogin.login();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result ends the spinner, including a cancelled QQ login.
        setLoading(false);
        // QQ login request code
        if (requestCode == 11101) {
            try {
                // The SDK parses the returned data and reports to the listener held by qqLogin.
                // Any exception thrown here becomes a retry toast instead of propagating.
                Tencent.handleResultData(data, qqLogin.loginListener);
            } catch (Exception e) {
                Toast.makeText(this, "QQ登录错误，请重试", Toast.LENGTH_SHORT).show();
            }

            return;
        }
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void finishIfLoggedIn(int resultCode) {
        // Only 1003 triggers the broadcast and finish, and every caller here passes 1003. The
        // broadcast carries the current auth info read from AuthFacade.
        if (resultCode == 1003) {
            MxAuthStateReceiver.sendStateBroadcast(this, true, AuthFacade.getUserAuthInfo(this));
            finish();
        }
    }
}
