/*
 * Covers publishing a made video against the stub backend, signed in as seed user 1. The first
 * test writes a small file, fills the message and taps publish, then waits for the home route.
 * Next it hosts the user's works fragment in a bare activity. It advances the main looper a second
 * at a time until the new work turns playable, and reads the server log for both upload requests.
 * The second test hands the uploader a path that does not exist. It checks that the listener gets
 * status -1 and that nothing reaches the global RxJava error hook.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.R;
import com.cyranor.video.utils.VideoUploader;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.presentation.mine.fragment.MineProductFragment;
import com.jallalix.video.presentation.mine.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPublishActivityTest {

    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        AppStart.init();
        // Signing in before any screen is built makes the publish request and the works list run
        // as user 1.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
        // Granted before the activity starts so its storage access is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void publishSendsTheVideoToTheBackendAndReturnsHome() throws Exception {
        File video = File.createTempFile("made", ".mp4");
        // Gives the upload some bytes; their content is not checked.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("a made video".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishActivity.class).putExtra("videoPath", video.getAbsolutePath());
        final VideoPublishActivity activity = Robolectric.buildActivity(VideoPublishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.video_message_edit)).setText("中秋的月亮");
        activity.findViewById(R.id.video_publish_to_server).performClick();

        // A one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        final Intent[] home = new Intent[1];
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity.
        TestBackend.await(() -> (home[0] = shadowOf(activity).peekNextStartedActivity()) != null);
        assertEquals("jallalix://hometab/recommendtab", home[0].getDataString());
        // Matches the whole log line, so the host, path and 200 status must all agree.
        assertTrue(server.log().contains("POST api.app-backend.example /app/v2/product/upload 200"));

        // The works list then shows it first, uploading, beside seed user 1's two works; it sends
        // the file that the upload still needs and, reloaded, shows the work playable.
        BaseActivity me = Robolectric.buildActivity(BaseActivity.class).setup().get();
        me.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                MineProductFragment.newInstance("http://api.videoapp.example/app/v2/user/product/list?uid=1")).commitNow();
        final RecyclerView works = me.findViewById(com.zaldator.video.R.id.product_listContainer);
        // Row 0 must be the new work for the upload-tip and play checks that follow.
        TestBackend.await(() -> works.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, firstWork(works).findViewById(com.zaldator.video.R.id.mine_product_upload_tip).getVisibility());
        TestBackend.await(() -> {
            // Moving the looper clock one second per try lets delayed work posted on the main
            // looper fire, such as a later reload.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return firstWork(works).findViewById(com.zaldator.video.R.id.mine_product_play).getVisibility() == View.VISIBLE;
        });
        assertTrue(server.log().contains("POST upload.media-host.example /vod/upload 200"));
    }

    @Test
    public void aMissingVideoFailsOnceWithoutReachingTheGlobalErrorHook() throws Exception {
        final List<Throwable> hooked = new ArrayList<>();
        // Collects whatever is passed to the global hook; the finally block resets it so later
        // tests see the default hook.
        RxJavaHooks.setOnError(hooked::add);
        try {
            final int[] code = {0};
            VideoUploader uploader = new VideoUploader();
            // Only the status is kept; the success flag and message are ignored.
            uploader.setListener((status, success, errMsg) -> code[0] = status);
            uploader.computeAndUpload(RuntimeEnvironment.getApplication(), "/no/such/video.mp4", null);
            // Waits for the listener to report -1 for the missing file.
            TestBackend.await(() -> code[0] == -1);
            // Comparing against an empty list prints any hooked throwables if the assertion fails.
            assertEquals(new ArrayList<Throwable>(), hooked);
        } finally {
            RxJavaHooks.reset();
        }
    }

    /**
     * Measures and lays out at 480x800 on every call, so the row 0 holder reflects the latest
     * binding.
     */
    private static View firstWork(RecyclerView works) {
        works.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        works.layout(0, 0, 480, 800);
        return works.findViewHolderForAdapterPosition(0).itemView;
    }
}
