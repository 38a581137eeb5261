/*
 * Tests the SDK download IntentService by calling onHandleIntent directly. Each action therefore
 * runs on the test thread, while downloads go on in the background against the stub server. Tasks
 * are added, paused, queried and resumed through action strings with an id extra, plus a
 * DownloadTask or a ResultReceiver. Events records progress, completion and errors, and State
 * keeps the state a query reports.
 */
package com.jalmelio.sdk.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jalmelio.sdk.downloader.core.TaskState;
import com.jalmelio.sdk.downloader.receiver.DownloadReceiver;
import com.jalmelio.sdk.downloader.receiver.QueryTaskReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDownloadServiceTest {

    private StubServer server;
    private Application app;
    /**
     * Created but never started, so intents reach it only through direct onHandleIntent calls.
     */
    private DownloadService service;

    /** Collects what the service sends back. */
    static class Events extends DownloadReceiver<Object> {
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onProgress(long progressSize, long totalSize) { calls.add("progress"); }
        public void onComplete() { calls.add("complete"); }
        public void onError(int code, String message) { calls.add("error"); }
    }

    static class State extends QueryTaskReceiver<Object> {
        /**
         * Stays null if the service does not answer a query before send returns.
         */
        TaskState state;

        public void onStateChanged(TaskState s, long progressSize, long totalSize) { state = s; }
    }

    @Before
    public void setUp() {
        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        app = RuntimeEnvironment.getApplication();
        DownloadConfig.init(app);
        service = Robolectric.buildIntentService(DownloadService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadTask task(String id) {
        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setUrl("http://api.videoapp.example/media/" + id + ".mp4");
        // Each task writes to files/sdk/<id>.mp4; for example, video-10 becomes sdk/video-10.mp4.
        task.setPath(new File(app.getFilesDir(), "sdk/" + id + ".mp4").getPath());
        return task;
    }

    /**
     * Only a DownloadTask or a ResultReceiver is attached, and any other extra, including null, is
     * dropped, so pause and resume send just the action and id.
     */
    private void send(String action, String id, Object extra) {
        Intent intent = new Intent(app, DownloadService.class).setAction(action).putExtra("id", id);
        if (extra instanceof DownloadTask) intent.putExtra("task", (DownloadTask) extra);
        if (extra instanceof ResultReceiver) intent.putExtra("receiver", (ResultReceiver) extra);
        service.onHandleIntent(intent);
    }

    /**
     * state.state is read right after send, so the service has to answer within onHandleIntent for
     * this to return a state.
     */
    private TaskState query(String id) {
        State state = new State();
        send("action_query_task_state", id, state);
        return state.state;
    }

    @Test
    public void addedTaskDownloadsAndAPendingOneCanBePausedAndResumed() throws Exception {
        // Three run at once, so the fourth waits and is paused.
        Events[] events = new Events[4];
        // i runs from 0 to 3, giving ids video-10 to video-13, and events[i] belongs to
        // video-(10+i).
        for (int i = 0; i < 4; i++) {
            events[i] = new Events();
            service.onHandleIntent(new Intent(app, DownloadService.class).setAction("action_add_task")
                    .putExtra("task", task("video-" + (10 + i))).putExtra("receiver", events[i]));
        }
        send("action_pause_task", "video-13", null);
        // The pause is sent right after the adds, while video-13 is still waiting.
        assertEquals(TaskState.PAUSED, query("video-13"));

        waitFor(events[0], "complete");
        assertTrue(events[0].calls.toString(), events[0].calls.contains("complete"));
        assertTrue(new File(app.getFilesDir(), "sdk/video-10.mp4").length() > 0);
        // A finished task is removed, so its query reports NOT_EXIST. video-13 stays PAUSED even
        // though a running slot has freed up.
        assertEquals(TaskState.NOT_EXIST, query("video-10"));
        assertEquals(TaskState.PAUSED, query("video-13"));

        // The manual-stopped resume action restarts the paused task, which then completes like the
        // others.
        send("action_resume_task_manual_stopped", "video-13", null);
        waitFor(events[3], "complete");
        assertTrue(events[3].calls.contains("complete"));
        assertTrue(new File(app.getFilesDir(), "sdk/video-13.mp4").length() > 0);
    }

    /**
     * Polls for up to 20 seconds without idling any looper. On timeout it returns quietly and
     * leaves the failure to the caller's assertion.
     */
    private static void waitFor(Events events, String call) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!events.calls.contains(call) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
