/*
 * Robolectric test that follows a recommend deep link into the full-screen player and then pages
 * through the feed. The route goes to EmptyActivity as an ACTION_VIEW intent. The activity that
 * EmptyActivity starts is read back from the shadow application and launched. The test checks the
 * first video's size, then moves to the last item and waits for more items. The stub backend is
 * stopped in the finally block even when an assertion fails.
 */
package com.jallalix.video.presentation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.presentation.entry.EmptyActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.play.activities.PlayerDetailActivity;
import com.mx.velbetor.video.view.ExoVideoView;
import com.zaldator.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PlayerDetailActivityTest {

    /** Opened by a push with no Home laid out in this process: the video still fills the screen at 720×1280. */
    @Test
    @Config(qualifiers = Phone.QUALIFIERS)
    public void recommendRouteSwipesThroughTheFeedAndLoadsTheNextPageAtTheLastVideo() throws Exception {
        StubServer server = TestBackend.start();
        try {
            // The feed address is URI-encoded so that its own query survives as the single url
            // parameter of the app route.
            Uri route = Uri.parse("jallalix://app/video/recommend?url=" + Uri.encode("http://api.videoapp.example/app/v2/index/list"));
            Robolectric.buildActivity(EmptyActivity.class, new Intent(Intent.ACTION_VIEW, route)).setup();
            // Robolectric records the start instead of running it, so the intent is taken from the
            // shadow application and built by hand below.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PlayerDetailActivity.class.getName(), started.getComponent().getClassName());
            PlayerDetailActivity player = Robolectric.buildActivity(PlayerDetailActivity.class, started).setup().get();
            ViewPager pager = player.findViewById(R.id.mainView);
            TestBackend.await(() -> pager.getAdapter().getCount() == 6);
            ExoVideoView video = pager.getChildAt(0).findViewById(R.id.player_cloud_view);
            // The video view has no height until layout, so the size checks wait for it.
            TestBackend.await(() -> video.getHeight() > 0);
            Rect view = Phone.bounds(video), texture = Phone.bounds(video.getChildAt(0));
            assertTrue("a phone-sized video view " + view, view.width() == 720 && view.height() > 1000);
            assertEquals("the whole video view shows the video", view, texture);

            // Item 5 is the last of the first six. Reaching it is expected to fetch the next page,
            // which raises the count from 6 to 8.
            pager.setCurrentItem(5);
            TestBackend.await(() -> pager.getAdapter().getCount() == 8);
            assertTrue(server.log().stream().anyMatch(l -> l.contains("GET api.videoapp.example /app/v2/index/list 200")));
        } finally {
            server.stop();
        }
    }
}
