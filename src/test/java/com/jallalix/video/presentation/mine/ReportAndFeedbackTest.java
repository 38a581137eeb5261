/*
 * Robolectric tests that report and feedback forms reach the server and then close. The report
 * form sends nothing until a reason is chosen. Two quick taps on commit before the reply send one
 * report. The feedback form, after READ_PHONE_STATE is granted, posts to its own service host.
 * Each test waits for isFinishing, then reads the server log.
 */
package com.jallalix.video.presentation.mine;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jallalix.video.presentation.mine.activities.FeedBackActivity;
import com.jallalix.video.presentation.mine.activities.ReportVideoActivity;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class ReportAndFeedbackTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Unlike the other screen tests, nothing here signs in.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A report with a reason reaches the server and closes the screen. */
    @Test
    public void reportIsSent() throws Exception {
        Intent intent = new Intent(app, ReportVideoActivity.class).putExtra("video_id", "103");
        ReportVideoActivity activity = Robolectric.buildActivity(ReportVideoActivity.class, intent).setup().get();
        // A commit with no reason chosen; the log is checked right after, expecting no report
        // request.
        activity.findViewById(R.id.btn_commit).performClick();
        assertFalse("nothing chosen, nothing sent", server.log().stream().anyMatch(l -> l.contains("/product/report")));
        ((android.widget.RadioButton) activity.findViewById(R.id.report_four)).setChecked(true);
        // After report_four is checked, the same commit must send the report.
        activity.findViewById(R.id.btn_commit).performClick();
        // The screen finishes once the report has been answered; only then is the log read.
        await(activity::isFinishing);
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/app/v2/product/report") && l.endsWith("200")));
    }

    /** Two quick finger taps on commit, before the reply, send one report. */
    @Test
    public void doubleTapSendsOneReport() throws Exception {
        Intent intent = new Intent(app, ReportVideoActivity.class).putExtra("video_id", "103");
        // visible() attaches the activity to a window, so its views can take the taps that
        // Phone.tap sends.
        ReportVideoActivity activity = Robolectric.buildActivity(ReportVideoActivity.class, intent).setup().visible().get();
        Phone.tap(activity.findViewById(R.id.report_four));
        Phone.tap(activity.findViewById(R.id.btn_commit));
        // No looper idling happens between the taps, so both land before any reply.
        Phone.tap(activity.findViewById(R.id.btn_commit));
        await(activity::isFinishing);
        // Exactly one POST to the report path must be logged.
        assertEquals(1, server.log().stream().filter(l -> l.startsWith("POST ") && l.contains("/app/v2/product/report")).count());
    }

    /** Feedback from the settings screen reaches the feedback service and closes the form. */
    @Test
    public void feedbackIsSent() throws Exception {
        // The permission is granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(app, FeedBackActivity.class).putExtra("from", "mine");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.feedbackContent)).setText("希望增加夜间模式");
        activity.findViewById(R.id.feedbackSubmit).performClick();
        await(activity::isFinishing);
        // Feedback goes to the feedback.example host, apart from the app's API host.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("feedback.example") && l.endsWith("200")));
    }
}
