package com.jallalix.video.presentation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.presentation.entry.EmptyActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.play.activities.PlayerDetailActivity;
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
public class PlayerDetailActivityTest {

    @Test
    public void recommendRouteSwipesThroughTheFeedAndLoadsTheNextPageAtTheLastVideo() throws Exception {
        StubServer server = TestBackend.start();
        try {
            Uri route = Uri.parse("jallalix://app/video/recommend?url=" + Uri.encode("http://api.videoapp.example/app/v2/index/list"));
            Robolectric.buildActivity(EmptyActivity.class, new Intent(Intent.ACTION_VIEW, route)).setup();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PlayerDetailActivity.class.getName(), started.getComponent().getClassName());
            PlayerDetailActivity player = Robolectric.buildActivity(PlayerDetailActivity.class, started).setup().get();
            ViewPager pager = player.findViewById(R.id.mainView);
            TestBackend.await(() -> pager.getAdapter().getCount() == 6);

            pager.setCurrentItem(5);
            TestBackend.await(() -> pager.getAdapter().getCount() == 8);
            assertTrue(server.log().stream().anyMatch(l -> l.contains("GET api.videoapp.example /app/v2/index/list 200")));
        } finally {
            server.stop();
        }
    }
}
