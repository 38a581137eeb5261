/*
 * Checks what Home does while it is stopped under another screen with its instance state saved. In
 * the first test a sign-out made in settings must reset Home's tabs. In the second the splash
 * timer fires while Home is stopped, and Home must come back without the splash. Each test follows
 * Android's order: pause, stop, saveInstanceState, then later restart and resume. A fresh server
 * is started before each test and stopped after it.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.jalmelio.authlib.account.activities.AccountMainActivity;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.mine.activities.MineSettingActivity;
import com.zaldator.video.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Home changes its tabs and splash while it is stopped under another screen with its state saved. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeStoppedTest {
    /**
     * Shared by setUp and tearDown only; each test gets its own server, stopped even when the test
     * fails.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A sign-out in settings over the stopped Home brings it back on the video tab, its me tab asking for a sign-in. */
    @Test
    public void signOutInSettingsBringsHomeBackOnTheVideoTab() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Two seconds of looper time take Home past its 1.5 s splash before the tabs are clicked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.findViewById(R.id.home_user_layout).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.mode_settings).performClick();
        // The intent that settings was started with is captured now, then used to build the
        // settings screen while Home is stopped.
        Intent settings = shadowOf(home).getNextStartedActivity();
        // Home is now stopped with its state saved. Tab changes made from here on must not rely on
        // committing fragments normally, because the fragment manager refuses commits after the
        // state is saved.
        controller.pause().stop().saveInstanceState(new Bundle());

        MineSettingActivity setting = Robolectric.buildActivity(MineSettingActivity.class, settings).setup().get();
        setting.findViewById(R.id.mineLogout).performClick();
        // The sign-out only goes through once the dialog's confirm button is pressed; the looper
        // is then idled so the settings screen can finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(setting.isFinishing());

        // Home comes back to the front, so the tab change made while it was stopped should now
        // show.
        controller.restart().resume();
        FragmentManager fragments = home.getSupportFragmentManager();
        // The video tab's fragment is showing again and the me tab's fragment is hidden.
        assertFalse(fragments.findFragmentByTag("video").isHidden());
        assertTrue(fragments.findFragmentByTag("user").isHidden());
        home.findViewById(R.id.home_user_layout).performClick();
        // With no one signed in, the me tab starts the sign-in screen instead of showing a
        // profile.
        assertEquals(AccountMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home stopped before its splash's 1.5 s are up comes back without the splash. */
    @Test
    public void homeStoppedDuringTheSplashComesBackWithoutIt() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Half a second leaves Home still inside its 1.5 s splash when it is stopped.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.pause().stop().saveInstanceState(new Bundle());
        // The splash's timer fires here while Home is stopped with its state saved.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        controller.restart().resume();
        // After the restart no fragment fills the splash container.
        assertNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.home_splash));
    }
}
