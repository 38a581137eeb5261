/*
 * Drives the view's video player under Robolectric against a clip whose length the shadow media
 * player is told in advance, checking that playback starts once the source is set, that the
 * duration is reported, that pause and start work, and that the clip ends with a completion
 * report. The single test shares one events list with the listener, so the order of listener calls
 * becomes one string to compare.
 */
package com.mx.velbetor.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;

import com.mx.velbetor.video.player.PlayerListener;
import com.mx.velbetor.video.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoVideoViewTest {

    @Test
    public void playerPlaysItsSourceToTheEndAndPausesOnDemand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("http://api.videoapp.example/media/demo-1.mp4");
        // The device's media player knows this clip: 8 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ExoVideoView view = new ExoVideoView(activity);
        activity.setContentView(view);
        // The display hands the view its surface.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        final List<String> events = new ArrayList<>();
        VideoPlayer player = view.getPlayer();
        player.setPlayerListener(new PlayerListener() {
            public void onFirstFrame() { events.add("first"); }
            public void onCompletion() { events.add("end"); }
        });

        // Play-when-ready is set before the source, so after the idle below the player is expected
        // to be playing without any start() call.
        player.setPlayWhenReady(true);
        player.setDataSource(uri);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(8000, player.getDuration());

        player.pause();
        assertFalse(player.isPlaying());
        player.start();
        // Nine seconds of looper time pass the 8000 ms end; the expected "[end]" also requires
        // that onFirstFrame was never called during the run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("[end]", events.toString());
        assertFalse(player.isPlaying());
    }
}
