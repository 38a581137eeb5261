/*
 * Tests the download stack end to end against a StubServer that answers requests for the test host
 * and logs each one as method, host, path and status. setUp gives each test a fresh server, sets
 * up DownloadClient and binds the download service, so tests can queue FileEntity jobs built by
 * entity(). A Recorder turns each callback into a word, and waitFor pumps the main looper until
 * that word appears. The tests cover a plain download, stop and start of queued tasks, a netlib
 * zip download, handling of a package install and the notification for a finished APK.
 */
package com.jalmelio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jallalix.video.presentation.mine.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.jalmelio.downloader.database.DownloadDao;
import com.jalmelio.downloader.entity.NotificationType;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import netlib.model.entity.BaseEntity;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadClientTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so server.log() only holds the current
     * test's requests.
     */
    private StubServer server;
    private Application app;
    /**
     * Every job from entity() targets this folder, and a finished job is expected at
     * folder/<name>.<extension>.
     */
    private File folder;

    /** Records what the service reports, one word per call. */
    static class Recorder extends DownloadCallback.Stub {
        /**
         * The callbacks write to this list while the test thread polls it, so it must tolerate
         * concurrent access; it keeps arrival order, so get(0) is the first callback.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onStart() { calls.add("start"); }
        public void onProgress(long current, long total) { calls.add("progress"); }
        public void onSuccess() { calls.add("success"); }
        public void onPause() { calls.add("pause"); }
        public void onCancel() { calls.add("cancel"); }
        /**
         * The message stays in the word, so a failure shows up as fail:<message> in the calls
         * printed by a failing assertion.
         */
        public void onFail(String msg) { calls.add("fail:" + msg); }
        public void onComplete() { calls.add("complete"); }
        /**
         * Left empty because no test checks entity updates.
         */
        public void onFileChanged(FileEntity entity) { }
    }

    @Before
    public void setUp() {
        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        app = RuntimeEnvironment.getApplication();
        folder = new File(app.getFilesDir(), "download");
        // getInstance() in every test depends on this init having run first.
        DownloadClient.init(app, true, "com.zaldator.video.fileprovider");
        // Binds DownloadService through TestBackend so that jobs given to DownloadClient are
        // handed to the service's queues.
        TestBackend.bindDownloadService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * entity("video-1") gives the stub URL /media/video-1.mp4 with name video-1 and extension mp4,
     * so it should end as folder/video-1.mp4.
     */
    private FileEntity entity(String id) {
        FileEntity entity = new FileEntity();
        entity.fileId = id;
        entity.url = "http://api.videoapp.example/media/" + id + ".mp4";
        entity.name = id;
        entity.extension = "mp4";
        entity.targetFolder = folder.getPath();
        return entity;
    }

    /**
     * Robolectric runs posted main-thread work only when the looper is idled, so each 20 ms round
     * idles it. After 20 seconds it returns without failing and leaves the verdict to the caller's
     * assertion, which prints the recorded calls.
     */
    private static void waitFor(Recorder recorder, String call) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!recorder.calls.contains(call) && System.currentTimeMillis() < end) {
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsIntoTheFolderWithProgressAndSuccess() throws Exception {
        Recorder recorder = new Recorder();
        DownloadClient.getInstance().download(entity("video-1"), recorder);
        waitFor(recorder, "success");

        File file = new File(folder, "video-1.mp4");
        assertTrue(recorder.calls.toString(), recorder.calls.contains("success"));
        // The first callback must be start, even when progress calls follow quickly.
        assertEquals("start", recorder.calls.get(0));
        assertTrue(recorder.calls.contains("progress"));
        assertTrue(file.length() > 0);
        // A whole-line match pins the host, the path and a 200 status for this job's request.
        assertTrue(server.log().contains("GET api.videoapp.example /media/video-1.mp4 200"));
    }

    @Test
    public void stopPausesEveryTaskAndStartResumesThemAll() throws Exception {
        Recorder first = new Recorder(), second = new Recorder();
        DownloadClient.getInstance().download(entity("video-2"), first);
        DownloadClient.getInstance().download(entity("video-3"), second);
        // Connect the service and hand both tasks over, then pause at once.
        while (DownloadService.downloadingQueue.size() + DownloadService.waitingQueue.size() < 2) {
            // runOneTask runs a single posted task instead of draining the looper, so the loop
            // ends as soon as both tasks sit in the service's queues, before either can finish.
            shadowOf(app.getMainLooper()).runOneTask();
        }
        // The checks right after this call do no looper pumping, so stop() must deliver each
        // recorder's cancel callback before it returns; stopping reports cancel, not pause.
        DownloadClient.getInstance().stop();
        assertTrue(first.calls.toString(), first.calls.contains("cancel"));
        assertTrue(second.calls.toString(), second.calls.contains("cancel"));

        // Resuming reuses the original recorders, so each one sees success after its earlier
        // cancel.
        DownloadClient.getInstance().start();
        waitFor(first, "success");
        waitFor(second, "success");
        assertTrue(first.calls.toString(), first.calls.contains("success"));
        assertTrue(second.calls.toString(), second.calls.contains("success"));
        assertTrue(new File(folder, "video-2.mp4").exists());
        assertTrue(new File(folder, "video-3.mp4").exists());
    }

    @Test
    public void netlibTaskPutsTemplateZipIntoItsFolder() throws Exception {
        // The job gets only a url and a name; the task itself fills in absFilePath and
        // downloadSuccess, which are checked below.
        BaseEntity template = new BaseEntity();
        template.url = "http://api.videoapp.example/media/template-1.zip";
        template.name = "template-1";
        final List<String> calls = new CopyOnWriteArrayList<>();
        String dir = new File(app.getFilesDir(), "template").getPath() + File.separator;
        // No start call follows and nothing else refers to the task, so building it starts the
        // download; the listener is its only output.
        new netlib.DownloadTask(app, template, dir, new netlib.DownloadTask.DownloadListener() {
            public void onDone(BaseEntity t) { calls.add("done"); }
            public void onReady(BaseEntity t) { calls.add("ready"); }
            public void onProgress(int progress) { calls.add("progress"); }
            public void onFailed() { calls.add("failed"); }
        });
        long end = System.currentTimeMillis() + 20000;
        // The loop waits for ready rather than done because ready is expected to be the last
        // callback.
        while (!calls.contains("ready") && System.currentTimeMillis() < end) {
            shadowOf(app.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Reading the last two entries fixes the order as done then ready, with any progress calls
        // before them.
        assertEquals(calls.toString(), "done", calls.get(calls.size() - 2));
        assertEquals("ready", calls.get(calls.size() - 1));
        // absFilePath must equal dir plus getUnzipFileName(), and opening it as a ZipFile with at
        // least one entry shows the body was stored as a zip.
        File file = new File(template.absFilePath);
        assertEquals(new File(dir, template.getUnzipFileName()), file);
        assertTrue(template.downloadSuccess);
        try (ZipFile zip = new ZipFile(file)) {
            assertTrue(zip.size() > 0);
        }
    }

    @Test
    public void installOfADownloadedApkIsTrackedAnnouncedAndCleanedUp() throws Exception {
        // The APK record is saved straight to the database and an empty game.apk is created, so no
        // download runs; only the package-added broadcast drives what follows.
        FileEntity apk = entity("game");
        apk.extension = "apk";
        apk.packageName = "com.example.game";
        // The install entry lists the tracking URL that the stub must later log as a GET.
        apk.reportJson = "{\"install\":{\"url\":[\"http://api.videoapp.example/track/install?pkg=game\"]}}";
        DownloadDao dao = new DownloadDao(app);
        dao.saveOrUpdate(apk);
        folder.mkdirs();
        File file = new File(folder, "game.apk");
        assertTrue(file.createNewFile());

        // The package: URI carries the same name as apk.packageName on the saved record.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(app.getMainLooper()).idle();

        // Handling the broadcast must send the app's installed broadcast, remove the record so
        // queryById returns null, and delete the APK file.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalmelio.broadcast.app.installed".equals(i.getAction())));
        assertEquals(null, dao.queryById("game"));
        assertTrue(!file.exists());
        // The tracking request is not finished by idling the main looper, so the stub log is
        // polled for up to 10 seconds without idling.
        long end = System.currentTimeMillis() + 10000;
        while (server.log().stream().noneMatch(l -> l.startsWith("GET api.videoapp.example /track/install"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.startsWith("GET api.videoapp.example /track/install")));
    }

    @Test
    public void finishedApkNotificationOpensTheInstaller() throws Exception {
        FileEntity apk = entity("app-1.0");
        // entity() always builds a .mp4 URL, so it is replaced with the .apk path here.
        apk.url = "http://api.videoapp.example/media/app-1.0.apk";
        apk.extension = "apk";
        // With a PROGRESS type the service posts a notification; its finished title is
        // notificationTitle, a space and 下载完成.
        apk.notificationType = NotificationType.PROGRESS;
        apk.notificationTitle = "更新";
        Recorder recorder = new Recorder();
        DownloadClient.getInstance().download(apk, recorder);
        waitFor(recorder, "success");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 5000;
        // The notification can appear after success has been reported, so it is polled for up to 5
        // seconds.
        while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("更新 下载完成", shadowOf(done).getContentTitle().toString());
        // The content intent is unwrapped to show that tapping targets IntentActivity.
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(IntentActivity.class.getName(), tap.getComponent().getClassName());

        // Building IntentActivity with the saved intent replays the tap; it must then start an
        // ACTION_VIEW with the APK mime type.
        Robolectric.buildActivity(IntentActivity.class, tap).setup();
        shadowOf(app.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
