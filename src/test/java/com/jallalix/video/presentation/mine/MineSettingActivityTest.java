/*
 * Robolectric test of the settings screen, run twice with different users. As seed user 2 it waits
 * for the permission reply and checks that the template tool row stays hidden and that the version
 * row shows the manifest version. As seed user 1 it waits for the tool row to appear. It then
 * checks the agreement row's intent and that logout after the confirm signs out and finishes the
 * activity.
 */
package com.jallalix.video.presentation.mine;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.authlib.AuthFacade;
import com.jallalix.video.presentation.mine.activities.MineSettingActivity;
import com.jallalix.video.presentation.mine.activities.MineSettingProtocolActivity;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class MineSettingActivityTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sign-in is left to the test, which switches users midway.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The version row shows the manifest's version; the template tool row shows for the admin only; the agreement opens its asset; logout signs out after the confirm. */
    @Test
    public void toolRowAgreementAndLogout() throws Exception {
        // User 2 is the case without the tool row.
        TestBackend.signIn(app, 2);
        MineSettingActivity plain = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        await(() -> server.log().stream().anyMatch(l -> l.contains("/usr/permission")));
        // The permission reply is handled on the main looper before GONE is checked, so the check
        // is not made on the state before the reply.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, plain.findViewById(R.id.modeToolsDeclaration).getVisibility());
        // The version text is a fixed label followed by the manifest's version name, 1.0.0.
        assertEquals("当前版本 1.0.0", ((TextView) plain.findViewById(R.id.checkVersionTextView)).getText().toString());

        TestBackend.signIn(app, 1);
        // A new activity is built because the permission is requested when the screen is set up.
        MineSettingActivity admin = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        View tools = admin.findViewById(R.id.modeToolsDeclaration);
        await(() -> tools.getVisibility() == View.VISIBLE);

        admin.findViewById(R.id.userProtocolDeclaration).performClick();
        Intent agreement = shadowOf(admin).getNextStartedActivity();
        assertEquals(MineSettingProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement is a local asset page passed in the "url" extra.
        assertEquals("file:///android_asset/user.html", agreement.getStringExtra("url"));

        admin.findViewById(R.id.mineLogout).performClick();
        // confirm_text is the confirm button of the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        // Checked right after the click, so signing out must happen synchronously.
        assertFalse(AuthFacade.isLoggedIn(app));
        assertTrue(admin.isFinishing());
    }
}
