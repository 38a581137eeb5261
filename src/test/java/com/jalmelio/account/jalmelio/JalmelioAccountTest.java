/*
 * Robolectric tests for phone registration through JalmelioAccount against StubBackend. One shared
 * VoidCallback records a success flag and the latest failure code. The stored token is cleared
 * before each test. One test sends an SMS code, reads it back from the stub and registers with it.
 * The other checks that a malformed phone number or a short password is refused without any
 * request.
 */
package com.jalmelio.account.jalmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalmelio.account.AccountProvider;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.authlib.StubBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalmelioAccountTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * One-element arrays let the anonymous callback write results that the test then reads; the
     * failure slot keeps only the latest code.
     */
    private final int[] failure = {0};
    private final boolean[] success = {false};
    private final VoidCallback callback = new VoidCallback() {
        @Override
        protected void onSuccess() {
            success[0] = true;
        }

        @Override
        protected void onFailure(int code, String message) {
            failure[0] = code;
        }
    };

    @Before
    public void setUp() {
        StubBackend.start();
        JalmelioAccount.init(RuntimeEnvironment.getApplication(), false);
        // Clearing the stored token makes each test start signed out.
        TokenStore.clearToken();
    }

    @Test
    public void registersANewPhoneWithItsSmsCodeAndIsSignedIn() {
        JalmelioAccount account = AccountProvider.getJalmelioAccount();
        account.sendVerifyCode("13900000077", JalmelioAccount.VerifyCodeScene.REGISTER, callback);
        String code = StubBackend.smsCode("13900000077");
        StubBackend.waitFor(() -> success[0]);
        // The flag is reset so that the next wait ends on the register result, not on the code
        // request's earlier success.
        success[0] = false;
        account.register("13900000077", "register77", code, callback);
        StubBackend.waitFor(() -> success[0] || failure[0] != 0);

        assertTrue(success[0]);
        assertTrue(StubBackend.logged("POST passport.example /api/token/phonenum 200"));
        assertTrue(account.isLoggedIn());
    }

    @Test
    public void registerRefusesABadPhoneOrPasswordWithoutARequest() {
        JalmelioAccount account = AccountProvider.getJalmelioAccount();
        int before = StubBackend.start().log().size();
        account.register("1390000007", "register77", "000000", callback);
        // Each refusal arrives before register returns: a 10-digit phone gives -1010 and a
        // five-letter password gives -1011. The unchanged log size shows that no request was made.
        assertEquals(-1010, failure[0]);
        account.register("13900000078", "short", "000000", callback);
        assertEquals(-1011, failure[0]);
        assertEquals(before, StubBackend.start().log().size());
    }
}
