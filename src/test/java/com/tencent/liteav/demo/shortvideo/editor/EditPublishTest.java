/*
 * Runs the short-video path under Robolectric from start to end. A source clip is pre-processed,
 * and the editor generates the output and starts the publish screen. Publishing, after a
 * confirmation dialog, sends an intent that the package manager resolves to the works screen,
 * which then uploads the clip. The second test deletes the source after the editor opens, so
 * generating fails, and checks that each tap of done still gets its own failure toast. Both tests
 * move background work along by sleeping and idling the main looper in bounded loops.
 */
package com.tencent.liteav.demo.shortvideo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.mine.activities.MineProductActivity;
import com.jallalix.video.presentation.play.TestApp;
import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.publish.PublishActivity;
import com.tencent.liteav.demo.videorecord.VideoPreProcessor;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import start.Phone;

/** The editor generates the video and hands it to the publish screen, which hands it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EditPublishTest {

    /**
     * Waits for the activity to start another one: up to 100 rounds of a 20 ms sleep plus a
     * main-looper idle, about two seconds of wall clock. It returns quietly when nothing starts,
     * so the caller's getNextStartedActivity then yields null.
     */
    private static void waitFor(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void generatedVideoGoesToPublishAndOnToTheWorksList() throws Exception {
        // A four-byte file is enough because the retriever is shadowed: the 3000 ms duration
        // registered below is what it reports for this path.
        File source = File.createTempFile("clip", ".mp4");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // A one-element array lets the callback lambda store its result, since captured locals
        // must be effectively final.
        final Intent[] processed = new Intent[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new VideoPreProcessor(host, new FrameLayout(host), (ok, path, msg) -> processed[0] = new Intent().putExtra("ok", ok))
                .startPreProcess(source.getPath());
        for (int i = 0; i < 100 && processed[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the callback never ran, processed[0] is still null and this line fails the test.
        assertTrue(processed[0].getBooleanExtra("ok", false));

        Intent edit = new Intent().putExtra("key_video_editer_path", source.getPath());
        TCVideoEditerActivity editor = Robolectric.buildActivity(TCVideoEditerActivity.class, edit).setup().get();
        editor.findViewById(R.id.btn_confirm).performClick();
        // The generated clip's first frame, as the device's decoder gives it, becomes the cover.
        ShadowMediaMetadataRetriever.addFrame((String) ReflectionHelpers.getField(editor, "mVideoOutputPath"), 0,
                Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888));
        // The frame is registered after the click, when the output path field is read, and before
        // waitFor lets queued main-looper work run.
        waitFor(editor);
        Intent publish = shadowOf(editor).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        MxVideoPOJO video = publish.getParcelableExtra("video");
        assertTrue(video.mOutputVideoPath.endsWith(".mp4"));
        byte[] clip = Files.readAllBytes(new File(video.mOutputVideoPath).toPath());
        // Four bytes, the size of the source, so the file handed on has the source's length.
        assertTrue(clip.length == 4);

        PublishActivity publisher = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        ((android.widget.EditText) publisher.findViewById(R.id.desc)).setText("海边");
        publisher.findViewById(R.id.publishbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notWifi = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("not on Wi-Fi: asks first", notWifi);
        // Confirming the dialog lets publishing go on; the idle after it runs the work the click
        // posts.
        notWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent works = shadowOf(publisher).getNextStartedActivity();
        assertEquals("jallalix", works.getData().getScheme());
        assertEquals(2, works.getIntExtra("type", 0));
        MxVideoPOJO handed = works.getParcelableExtra("video");
        assertEquals(video.mOutputVideoPath, handed.mOutputVideoPath);
        assertEquals("海边", handed.desc);
        assertTrue(publisher.isFinishing());

        // Resolving through the package manager checks that the intent's jallalix scheme and data
        // match the works screen's manifest entry.
        assertEquals(MineProductActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(works, 0).activityInfo.name);
        // The works screen uploads the clip; once the stand-in has its file, the work is listed first, playable.
        TestBackend.assertWorksListUpload(works, "海边", clip);
    }

    @Test
    public void afterAFailedGenerationDoneCanBeTappedAgain() throws Exception {
        File source = File.createTempFile("clip", ".mp4");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new VideoPreProcessor(host, new FrameLayout(host), (ok, path, msg) -> { }).startPreProcess(source.getPath());
        // Polls the shared editor wrapper until pre-processing has stored the clip's info, so the
        // editor is opened only after that step has finished.
        for (int i = 0; i < 100 && TCVideoEditerWrapper.getInstance().getTXVideoInfo() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent edit = new Intent().putExtra("key_video_editer_path", source.getPath());
        TCVideoEditerActivity editor = Robolectric.buildActivity(TCVideoEditerActivity.class, edit).setup().visible().get();
        View done = editor.findViewById(R.id.btn_confirm);
        assertTrue(source.delete());   // the clip is gone, so generating fails
        // Each of the two taps must raise exactly one new toast: the count has to equal the tap
        // number, so a done button that stops answering after the first failure makes the second
        // round fail.
        for (int tap = 1; tap <= 2; tap++) {
            Phone.tap(done);
            for (int i = 0; i < 100 && ShadowToast.shownToastCount() < tap; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(tap, ShadowToast.shownToastCount());
            // Only the prefix is fixed; any text after it is not checked.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("生成失败"));
        }
    }
}
