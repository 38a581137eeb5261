package com.jalmelio.authlib.account.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.StubBackend;
import com.jalmelio.authlib.account.view.MxEditTextPassword;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account screens that nothing in the app opens, started by an Intent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManagerInfoActivityTest {
    @Rule
    public final StubBackend backend = new StubBackend();


    /**
     * Clears the token first, then logs in and waits until a token is stored, so each test starts
     * signed in.
     */
    @Before
    public void signIn() {
        StubBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        JalmelioAccount.init(app, false);
        TokenStore.clearToken();
        AccountProvider.getJalmelioAccount().login("13800000001", "password1", new VoidCallback() {
            // Both callbacks are empty; the wait below polls the token itself.
            @Override protected void onSuccess() { }
            @Override protected void onFailure(int code, String message) { }
        });
        StubBackend.waitFor(() -> !TokenStore.getToken().isEmpty());
    }

    @Test
    public void showsTheBindingsAndBindsWeibo() {
        ManagerInfoActivity activity = Robolectric.buildActivity(ManagerInfoActivity.class).setup().get();
        TextView phone = activity.findViewById(R.id.account_manager_phone).findViewById(R.id.item_message);
        // The phone row is filled in after a request, so the test waits for the masked number.
        // Here 13800000001 shows as 138****0001.
        StubBackend.waitFor(() -> "138****0001".contentEquals(phone.getText()));
        assertEquals("138****0001", phone.getText().toString());
        TextView weibo = activity.findViewById(R.id.account_manager_weibo).findViewById(R.id.item_message);
        // Before binding, the Weibo row shows the unbound label.
        assertEquals("未绑定", weibo.getText().toString());

        activity.findViewById(R.id.account_manager_weibo).performClick();
        // Once the binding succeeds, the label is replaced, and the test expects a number made
        // only of digits.
        StubBackend.waitFor(() -> !"未绑定".contentEquals(weibo.getText()));
        assertTrue(StubBackend.logged("POST passport.example /api/account/oauth 200"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.getText().toString().matches("\\d+"));
    }

    @Test
    public void changesThePasswordWithTheOldOne() {
        ResetPasswordByPwdActivity activity = Robolectric.buildActivity(ResetPasswordByPwdActivity.class).setup().get();
        ((MxEditTextPassword) activity.findViewById(R.id.edt_password_old)).setText("password1");
        ((MxEditTextPassword) activity.findViewById(R.id.edt_password_new)).setText("password1new");
        activity.findViewById(R.id.btn_ok).performClick();

        // The screen finishes once the change request has completed.
        StubBackend.waitFor(activity::isFinishing);
        assertTrue(StubBackend.logged("POST passport.example /api/password/info 200"));
        // Clears the token so that the login that follows starts signed out.
        TokenStore.clearToken();
        boolean[] ok = new boolean[1];
        // Only a successful login with the new password sets the flag.
        AccountProvider.getJalmelioAccount().login("13800000001", "password1new", new VoidCallback() {
            @Override protected void onSuccess() { ok[0] = true; }
            @Override protected void onFailure(int code, String message) { }
        });
        StubBackend.waitFor(() -> ok[0]);
        assertTrue(ok[0]);
    }
}
