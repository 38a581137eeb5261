/*
 * Robolectric tests for the video player screen reached through the play deep link, with one stub
 * backend shared across the class. The first test follows the route and checks the description and
 * phone layout. It then sends a danmaku, likes the video with a double tap and turns danmaku off.
 * The second test leaves the screen while the play-info reply is still queued, then checks that
 * its delivery shows no failure toast. logged lets both tests wait on the stub's request log.
 */
package com.jallalix.video.presentation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jallalix.video.presentation.entry.EmptyActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.play.activities.VideoPlayerActivity;
import com.zaldator.video.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VideoPlayerActivityTest {
    /**
     * Static and shared by both tests, so the log also holds earlier tests' requests; logged only
     * checks that a matching line is present.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static boolean logged(String line) {
        return server.log().stream().anyMatch(l -> l.contains(line));
    }

    @Test
    @Config(qualifiers = Phone.QUALIFIERS)
    public void playRouteShowsTheVideoWithItsDanmakuSendsOneAndLikesOnDoubleTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri route = Uri.parse("jallalix://app/play?url=" + Uri.encode("http://api.videoapp.example/app/v2/product/play?id=101"));
        Robolectric.buildActivity(EmptyActivity.class, new Intent(Intent.ACTION_VIEW, route)).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        // The test waits for the danmaku list request before reading the description, taking it as
        // the point by which the screen has its data.
        TestBackend.await(() -> logged("GET api.videoapp.example /app/v2/danmaku/list"));
        assertEquals("海边日落 sunset at the beach", ((TextView) player.findViewById(R.id.play_desc)).getText().toString());
        // at a phone's size the author's 40dp avatar keeps its size and the description block sits above the bottom bar
        assertEquals(80, player.findViewById(R.id.play_author_img).getHeight());
        Rect desc = Phone.bounds(player.findViewById(R.id.play_scan_desc));
        // The avatar's 80 pixels are its 40dp at a density of 2. The value 640 is half of the
        // 1280-pixel height, so the description block sits in the lower half, and its bottom meets
        // the bottom bar's top exactly.
        assertTrue(desc.top > 640 && desc.bottom == Phone.bounds(player.findViewById(R.id.play_bottom)).top);
        assertTrue(Phone.contrast((TextView) player.findViewById(R.id.play_desc)) >= 3);

        EditText input = player.findViewById(R.id.danmaku_text);
        input.setText("好看的日落");
        player.findViewById(R.id.danmaku_send).performClick();
        TestBackend.await(() -> logged("GET api.videoapp.example /app/v2/danmaku/send"));
        // Sending is expected to clear the input by the time the send request is logged.
        assertEquals("", input.getText().toString());

        // The user is signed in as user 2 before the double tap, which is expected to show a count
        // of 4 and the like overlay.
        TestBackend.signIn(app, 2);
        player.onDoubleTap();
        assertEquals("4 点赞", ((TextView) player.findViewById(R.id.play_like_num)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.px_play_like).getVisibility());

        player.findViewById(R.id.play_danmaku_switch).performClick();
        // The switch hides the danmaku layer with INVISIBLE, which keeps its space in the layout,
        // rather than GONE.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.danmaku_view).getVisibility());
    }

    @Test
    @Config(qualifiers = Phone.QUALIFIERS)
    public void leavingBeforeThePlayInfoLandsShowsNoErrorWhenItDoes() throws Exception {
        Uri route = Uri.parse("jallalix://app/play?url=" + Uri.encode("http://api.videoapp.example/app/v2/product/play?id=101"));
        Robolectric.buildActivity(EmptyActivity.class, new Intent(Intent.ACTION_VIEW, route)).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Create, start and resume are used instead of setup(), so pause, stop and destroy can be
        // driven by hand later.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, started).create().start().resume();
        // the stand-in has answered, but the main looper has not run: the reply has not landed yet
        for (int i = 0; i < 200 && !logged("GET api.videoapp.example /app/v2/product/play 200"); i++) {
            // Polls up to 200 times at 50 ms, about 10 seconds. If the reply never shows, the test
            // goes on regardless.
            Thread.sleep(50);
        }
        player.get().onBackPressed();
        player.pause().stop().destroy();
        // now it lands; had it reached the gone screen, its failure would show as this toast
        Thread.sleep(500);
        // Idling the main looper runs whatever the late reply posted, which is where a failure
        // toast would be shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("获取视频失败"));
    }
}
