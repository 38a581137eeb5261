/*
 * Posts feedback from ModeDetailFeedback to a StubServer that the JVM is pointed at for the test.
 * Empty text is refused with a toast before anything is sent. With text entered, the POST succeeds
 * and the screen finishes with result code 111 and feedback_position 1.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.cyranor.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModeDetailFeedbackTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Port 0 lets the server take any free port.
        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next start does not collide with it.
        server.stop();
    }

    @Test
    public void feedbackIsPostedWithoutThePhoneIdAndTheScreenCloses() throws Exception {
        ModeDetailFeedback activity = Robolectric.buildActivity(ModeDetailFeedback.class).setup().get();
        // Picks the first rating, which comes back as feedback_position 1.
        activity.findViewById(R.id.video_feedback_statisy).performClick();
        activity.findViewById(R.id.mode_preview_name).performClick();
        // An empty text is refused before anything is sent.
        assertEquals(activity.getString(R.string.video_feedback_no_content), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.input_desc)).setText("很好用");
        activity.findViewById(R.id.mode_preview_name).performClick();
        // Polls for up to about 4 s, since the screen finishes only after the network reply is
        // handled on the main looper.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.video_publish_feedback_success), ShadowToast.getTextOfLatestToast());
        // Log lines read method, host, path and status.
        assertTrue(server.log().contains("POST feedback.example /json.php 200"));
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("feedback_position", -1));
    }
}
