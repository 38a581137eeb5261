package com.jalmelio.authlib.account.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.jalmelio.account.TokenStore;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.AuthSdk;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.StubBackend;
import com.jalmelio.authlib.account.view.MxEditTextAccount;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jalmelio.authlib.account.view.MxEditTextVerifyCode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The default Application is used, so the auth SDK and the account layer are set up by hand in
 * setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountMainActivityTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    private Application app;

    /**
     * Runs after the rule's before(), so start() here returns the server that is already running
     * and starts no second one.
     */
    @Before
    public void setUp() {
        StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        AuthSdk.getInstance(app);
        JalmelioAccount.init(app, false);
        // Clears any sign-in left in the shared token state, so isLoggedIn starts false in every
        // test.
        AuthFacade.logout(app);
    }

    @Test
    public void signsInWithPhoneAndPasswordThenSignsOut() {
        // The "from" extra is set to "metab" only in this test; the other sign-ins open the screen
        // with no extras.
        AccountMainActivity activity = Robolectric.buildActivity(AccountMainActivity.class,
                new Intent(app, AccountMainActivity.class).putExtra("from", "metab")).setup().get();
        ((MxEditTextAccount) activity.findViewById(R.id.account_phone)).setText("13800000002");
        ((MxEditTextPassword) activity.findViewById(R.id.account_password)).setText("password2");
        activity.findViewById(R.id.btn_login).performClick();

        // The activity finishes only after sign-in, so waiting on isFinishing also waits for the
        // network calls made on the Rx threads.
        StubBackend.waitFor(activity::isFinishing);
        assertEquals(1002, shadowOf(activity).getResultCode());
        assertTrue(StubBackend.logged("POST passport.example /api/token/account 200"));
        // inUrl scans every request's URL, so this proves the password was sent in no query
        // string, only in the body.
        assertFalse(StubBackend.inUrl("password="));
        assertTrue(StubBackend.logged("POST api.authservice.example /app/v2/user/login 200"));
        assertTrue(AuthFacade.isLoggedIn(app));
        // The state broadcast is the last intent sent, so the test reads the final entry of the
        // shadow's broadcast list.
        Intent state = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.jalmelio.mxauth.state.broadcast", state.getAction());
        assertTrue(state.getBooleanExtra("isLogin", false));

        // After logout, both TokenStore and AuthFacade report the empty string, not null.
        AuthFacade.logout(app);
        assertFalse(AuthFacade.isLoggedIn(app));
        assertEquals("", TokenStore.getToken());
        assertEquals("", AuthFacade.getToken());
    }

    @Test
    public void signsInWithQqThroughTheStandIn() {
        AccountMainActivity activity = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        activity.findViewById(R.id.ll_login_qq).performClick();

        StubBackend.waitFor(activity::isFinishing);
        assertEquals(1002, shadowOf(activity).getResultCode());
        assertTrue(StubBackend.logged("POST passport.example /api/token/oauth 200"));
        Intent state = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(state.getBooleanExtra("isLogin", false));
        assertTrue(AuthFacade.isLoggedIn(app));
    }

    /** Without the WeChat app the SDK answers "not installed"; WeChat's auth answer to WXEntryActivity signs in (an empty code is refused). */
    @Test
    public void signsInWithWechatThroughWxEntryActivity() {
        // The controller is kept so the test can pause and resume the same screen around
        // WXEntryActivity.
        ActivityController<AccountMainActivity> main = Robolectric.buildActivity(AccountMainActivity.class).setup();
        main.get().findViewById(R.id.ll_login_wechat).performClick();
        // With no WeChat app on the device, the click only shows this toast and the screen stays
        // open.
        assertEquals("登录失败 未安装客户端", ShadowToast.getTextOfLatestToast());

        // Paused while WXEntryActivity is in front, as it would be on a device.
        main.pause();
        // An answer with an empty code is refused with a toast, and no token is stored.
        StubBackend.answerFromWechat("", "account_wx_login");
        assertEquals("登录失败 授权无效", ShadowToast.getTextOfLatestToast());
        assertEquals("", TokenStore.getToken());
        // The same state, now with a non-empty code, reaches the oauth endpoint.
        StubBackend.answerFromWechat("wx0123456789.c0de", "account_wx_login");
        assertTrue(StubBackend.logged("POST passport.example /api/token/oauth 200"));

        // Only after resume is the main screen expected to finish with the signed-in result.
        main.resume();
        StubBackend.waitFor(main.get()::isFinishing);
        assertEquals(1002, shadowOf(main.get()).getResultCode());
        assertTrue(AuthFacade.isLoggedIn(app));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        AccountMainActivity activity = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        ((MxEditTextAccount) activity.findViewById(R.id.account_phone)).setText("13800000002");
        ((MxEditTextPassword) activity.findViewById(R.id.account_password)).setText("wrongpass");
        activity.findViewById(R.id.btn_login).performClick();

        // A failed sign-in does not finish the screen, so the test waits for any toast instead.
        StubBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(AuthFacade.isLoggedIn(app));
    }

    @Test
    public void registersWithSmsCodeAndIsSignedIn() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        StubBackend.waitFor(() -> StubBackend.logged("GET passport.example /api/product/icon 200"));
        activity.findViewById(R.id.tv_agreement).performClick();
        // The agreement link starts WebActivity. The test builds that activity from the captured
        // intent and checks the URL its WebView loaded.
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("http://web.videoapp.example/video/protocol/protocol.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        ((MxEditTextAccount) activity.findViewById(R.id.account_phone)).setText("13900000088");
        // smsCode then polls the log for a line such as "SMS 13900000088 123456" and takes its
        // last word, which here is "123456".
        activity.findViewById(R.id.btn_send_verifycode).performClick();
        ((MxEditTextVerifyCode) activity.findViewById(R.id.account_verify_code)).setText(StubBackend.smsCode("13900000088"));
        ((MxEditTextPassword) activity.findViewById(R.id.account_password)).setText("register88");
        activity.findViewById(R.id.btn_register).performClick();

        StubBackend.waitFor(activity::isFinishing);
        assertTrue(StubBackend.logged("POST passport.example /api/token/phonenum 200"));
        assertTrue(TokenStore.getToken().startsWith("pp-"));
    }
}
