/*
 * Checks that a RecyclingImageView given a stub PNG URL loads it once it is the activity's content
 * view. The test waits for the load or failure flag, then expects a loaded view with a drawable.
 */
package com.jalmelio.sdk.imageloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclingImageViewTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageUrlIsFetchedAndShownAfterLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclingImageView view = new RecyclingImageView(activity);
        // The URL is set before the view is attached, and the fetch is awaited only after
        // setContentView.
        view.setImageUrl("http://api.videoapp.example/media/cover-41.png");
        activity.setContentView(view);
        long end = System.currentTimeMillis() + 20000;
        // The failure flag also ends the wait, so a failed fetch fails fast at the assertion
        // instead of running the full 20 seconds.
        while (!view.getIsLoad() && !view.getIsLoadFail() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(view.getIsLoad());
        assertNotNull(view.getDrawable());
    }
}
