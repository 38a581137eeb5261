/*
 * Signs in through the login form against a per-test StubServer. A wrong password keeps the form
 * open with an error toast and no stored token. The admin password finishes the form, stores a
 * token, keeps the password out of every recorded query and opens the maker screen. The maker list
 * is then loaded from the server, and tapping its first template's use button ends in a
 * render-failed toast with the dialog closed.
 */
package com.tools.videobuild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.activity.AppStart;
import com.jallalix.video.presentation.mine.TestBackend;
import com.tools.videobuild.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import netlib.util.SharedPrefs;
import stubserver.StubServer;

/** Admin sign-in opens the maker screen, which lists the templates made with the tool. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateMakerSignInTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        AppStart.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills in admin and the given password, submits, and returns once the form finishes or any
     * toast appears, whichever comes first; the caller checks which outcome it expected.
     */
    private LoginActivity signIn(String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        TestBackend.await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    @Test
    public void wrongPasswordStaysOnTheForm() throws Exception {
        LoginActivity login = signIn("wrong");
        assertFalse(login.isFinishing());
        assertEquals("账号或者密码名不对， 请重新登录", ShadowToast.getTextOfLatestToast());
        // With an empty default, a missing token and an empty one both pass.
        assertEquals("", SharedPrefs.getValue(login, "token", ""));
    }

    @Test
    public void adminSignsInAndSeesOwnTemplates() throws Exception {
        LoginActivity login = signIn("admin123");
        assertTrue(login.isFinishing());
        // No recorded query string may carry the password, so a request that puts it in its query
        // fails the test.
        assertTrue(server.queries().stream().noneMatch(q -> q.contains("password=")));
        assertTrue(SharedPrefs.getValue(login, "token", "").startsWith("adm-"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ModeCreateActivity.class.getName(), next.getComponent().getClassName());

        ModeCreateActivity maker = Robolectric.buildActivity(ModeCreateActivity.class, next).setup().get();
        RecyclerView list = maker.findViewById(R.id.list_video_select);
        // Waits for both the rows and the logged list request, so the rows come from this server's
        // answer.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && server.log().contains("GET api.videoapp.example /app/v2/template/maker/list 200"));
        assertTrue(server.log().contains("GET api.videoapp.example /app/v2/template/maker/list 200"));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_name);
        assertFalse(name.getText().toString().isEmpty());

        // "use": the template is fetched and unpacked, then rendered; a package the renderer
        // can't read ends as a failed render, with the loading dialog closed.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_use).performClick();
        TestBackend.await(() -> "渲染失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("渲染失败", ShadowToast.getTextOfLatestToast());
        // Some zip under /media/ must have been fetched with a 200, whatever its name.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET api.videoapp.example /media/") && l.endsWith(".zip 200")));
        // The latest dialog, read here as the loading dialog, must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
