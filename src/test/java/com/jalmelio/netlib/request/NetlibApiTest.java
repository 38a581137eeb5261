/*
 * Tests netlib's request layer against the stub server. A login returns a token; once that token
 * is saved in SharedPrefs under "token", it authorises the next request. A refused login reaches
 * the subscriber as an ApiException that carries the server's code. setUp first sets the
 * FilterLibrary context, AuthManager and the AuthInterceptor context, as the app does at start,
 * and await pumps the main looper until the observable produces a value or an error.
 */
package com.jalmelio.netlib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalmelio.netlib.api.ApiException;
import com.jalmelio.netlib.api.AuthInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import netlib.util.PasswordEncoder;
import netlib.util.SharedPrefs;
import rx.Observable;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetlibApiTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        app = RuntimeEnvironment.getApplication();
        // As the app's Application does at start.
        com.cyranor.filterlibrary.FilterLibrary.appContext = app;
        com.jalmelio.authlib.srv.AuthManager.getInstance(app);
        AuthInterceptor.getInstance().setContext(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the observable to its end on the main looper: its value, or the error. */
    private static <T> Object await(Observable<T> observable) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        // The value and the error share one slot, so the caller tells them apart by type. A null
        // result means nothing arrived within 20 seconds.
        observable.subscribe(result::set, result::set);
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void loginTokenIsSentWithTheNextCalls() throws Exception {
        // The password is passed through PasswordEncoder.encode before login, and the stub issues
        // tokens that begin with adm-.
        Object token = await(ResourceApi.login("admin", PasswordEncoder.encode("admin123")));
        assertTrue(String.valueOf(token), String.valueOf(token).startsWith("adm-"));
        // The detail request below succeeds only with the token stored here.
        SharedPrefs.saveValue(app, "token", (String) token);

        Object detail = await(RequestHelper.request("http://api.videoapp.example/web/admin/detail", com.google.gson.JsonObject.class));
        assertEquals("admin", ((com.google.gson.JsonObject) detail).get("role").getAsString());
    }

    @Test
    public void serverRefusalBecomesApiException() throws Exception {
        Object error = await(ResourceApi.login("admin", PasswordEncoder.encode("wrong")));
        // The refusal arrives through the error path, and getCode() holds the code the stub
        // answered with.
        assertEquals(1002, ((ApiException) error).getCode());
    }
}
