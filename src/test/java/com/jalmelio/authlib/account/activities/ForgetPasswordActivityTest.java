package com.jalmelio.authlib.account.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgetPasswordActivityTest {
    /**
     * Gives each test a freshly started server, which is stopped afterwards.
     */
    @Rule
    public final StubBackend backend = new StubBackend();


    @Before
    public void setUp() {
        // start() returns the server the rule already started.
        StubBackend.start();
        JalmelioAccount.init(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void resetsPasswordWithSmsCodeAndTheNewOneSignsIn() {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((MxEditTextAccount) activity.findViewById(R.id.account_name)).setText("13800000003");
        activity.findViewById(R.id.btn_send_verifycode).performClick();
        String code = StubBackend.smsCode("13800000003");
        ((MxEditTextVerifyCode) activity.findViewById(R.id.account_verify_code)).setText(code);
        ((MxEditTextPassword) activity.findViewById(R.id.account_password)).setText("newpass333");
        activity.findViewById(R.id.account_btn_complete).performClick();

        // The screen finishes only after the reset request completes.
        StubBackend.waitFor(activity::isFinishing);
        assertTrue(StubBackend.logged("POST passport.example /api/password/phonenum 200"));

        // This one-element array lets the anonymous callback set a flag that waitFor can poll. If
        // login fails, onFailure leaves it false, and waitFor stops after 400 rounds of 25 ms.
        final boolean[] signedIn = new boolean[1];
        AccountProvider.getJalmelioAccount().login("13800000003", "newpass333", new VoidCallback() {
            @Override
            protected void onSuccess() {
                signedIn[0] = true;
            }

            @Override
            protected void onFailure(int code, String message) {
            }
        });
        StubBackend.waitFor(() -> signedIn[0]);
        // A fresh "pp-" token shows that the new password was accepted.
        assertTrue(TokenStore.getToken().startsWith("pp-"));
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The log size is taken before the click; the same size at the end shows the click sent no
        // request.
        int before = StubBackend.start().log().size();
        ((MxEditTextAccount) activity.findViewById(R.id.account_name)).setText("13800000002");
        ((MxEditTextPassword) activity.findViewById(R.id.account_password)).setText("short");
        activity.findViewById(R.id.account_btn_complete).performClick();

        assertEquals(activity.getString(R.string.mx_account_set_password), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(before, StubBackend.start().log().size());
    }
}
