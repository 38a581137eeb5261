package com.jalmelio.authlib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.AuthSdk;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.StubBackend;
import com.zaldator.video.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {
    /**
     * A fresh server for each test, stopped after it.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    private Application app;

    @Before
    public void setUp() {
        StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        AuthSdk.getInstance(app);
        JalmelioAccount.init(app, false);
        // Starts each test signed out.
        AuthFacade.logout(app);
    }


    @Test
    public void theFixedAccountIsRefusedAndQqSignsIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.registerBtn).performClick();
        StubBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertTrue(StubBackend.logged("POST api.authservice.example /app/v2/user.php 200"));
        assertFalse(StubBackend.inUrl("password="));
        // A refused sign-in leaves the screen open, so the QQ attempt below runs on the same
        // activity.
        assertFalse(activity.isFinishing());
        assertFalse(AuthFacade.isLoggedIn(app));

        activity.findViewById(R.id.qqBtn).performClick();
        StubBackend.waitFor(activity::isFinishing);
        assertTrue(AuthFacade.isLoggedIn(app));
        // A QQ sign-in is expected to give a nickname with the QQ-user prefix.
        assertTrue(AuthFacade.getUserAuthInfo(app).user.nickname.startsWith("QQ用户"));
    }

    /** Without the WeChat app the SDK's answer stands; WeChat's answer comes back through WXEntryActivity. */
    @Test
    public void signsInWithWechatThroughWxEntryActivity() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.weixinBtn).performClick();
        // With no WeChat app installed, the click only shows this toast.
        assertEquals("你还未安装微信", ShadowToast.getTextOfLatestToast());

        // The state "tm_auth" goes with this screen's WeChat flow. WXEntryActivity finishes and
        // starts LoginActivity with the answer.
        WXEntryActivity entry = StubBackend.answerFromWechat("wx0123456789.c0de", "tm_auth");
        // The next activity started by WXEntryActivity is built so that it can finish the sign-in.
        LoginActivity answered = Robolectric.buildActivity(LoginActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        StubBackend.waitFor(answered::isFinishing);
        // This sign-in reads the user with a GET request, not the POST that the fixed account
        // sends.
        assertTrue(StubBackend.logged("GET api.authservice.example /app/v2/user.php 200"));
        assertTrue(AuthFacade.isLoggedIn(app));
    }
}
