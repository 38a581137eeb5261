/*
 * Opens an admin deep link through EmptyActivity and takes the activity intent it starts. It
 * builds AdministratorsActivity from that intent against the stub backend, expecting two visible
 * tabs with the labels checked in order. The url query value is passed through Uri.encode so its
 * own query string survives inside the route.
 */
package com.jallalix.video.presentation.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.jallalix.video.presentation.entry.EmptyActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.play.TestApp;
import com.zaldator.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AdministratorsActivityTest {

    @Test
    public void adminRouteShowsTheTabsOfItsUrl() throws Exception {
        StubServer server = TestBackend.start();
        try {
            Uri route = Uri.parse("jallalix://app/admin/home?url=" + Uri.encode("http://api.videoapp.example/app/v2/user/detail?uid=1"));
            Robolectric.buildActivity(EmptyActivity.class, new Intent(Intent.ACTION_VIEW, route)).setup();
            // The routed intent is read from the application shadow and reused, so whatever extras
            // the router set reach the admin screen.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            AdministratorsActivity admin = Robolectric.buildActivity(AdministratorsActivity.class, started).setup().get();
            TabLayout tabs = admin.findViewById(R.id.home_tabs);
            // The tabs appear only after the backend answers, so the wait is on the tab count.
            TestBackend.await(() -> tabs.getTabCount() == 2);
            assertEquals(View.VISIBLE, tabs.getVisibility());
            assertEquals("作品", tabs.getTabAt(0).getText().toString());
            assertEquals("喜欢", tabs.getTabAt(1).getText().toString());
        } finally {
            // Stops the server even if the wait or an assertion fails.
            server.stop();
        }
    }
}
