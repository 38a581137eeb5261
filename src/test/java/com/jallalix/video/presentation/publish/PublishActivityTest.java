/*
 * Robolectric test for publishing a recorded clip. It writes a small video and thumbnail to temp
 * files and opens the publish screen with them in a clip object. It then types a padded
 * description, presses publish, answers the mobile data dialog and checks the hand-off to the
 * works screen. TestBackend.assertWorksListUpload performs the final upload and listing check.
 */
package com.jallalix.video.presentation.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.mine.activities.MineProductActivity;
import com.jallalix.video.presentation.play.TestApp;
import com.jallalix.video.presentation.publish.activities.PublishActivity;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;
import com.zaldator.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PublishActivityTest {

    @Test
    public void publishHandsTheClipWithItsDescriptionToMyWorksAfterTheMobileDataPrompt() throws Exception {
        MxVideoPOJO clip = new MxVideoPOJO();
        clip.mOutputVideoPath = File.createTempFile("clip", ".mp4").getPath();
        clip.mOutputThumbPath = File.createTempFile("clip", ".jpg").getPath();
        // The video's bytes are kept so they can be passed to the final upload check.
        byte[] bytes = {5, 6, 7, 8, 9};
        Files.write(new File(clip.mOutputVideoPath).toPath(), bytes);
        Files.write(new File(clip.mOutputThumbPath).toPath(), new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("video", clip);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();

        ((EditText) publish.findViewById(R.id.desc)).setText("  海边日落  ");
        // The counter counts the untrimmed text: two spaces, four characters and two more spaces
        // make 8, out of a limit of 150.
        assertEquals("8/150", ((TextView) publish.findViewById(R.id.descCount)).getText().toString());
        publish.findViewById(R.id.publishbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button is expected to carry the publish on. Idling the main looper
        // lets its posted work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent works = shadowOf(publish).getNextStartedActivity();
        assertEquals(MineProductActivity.class.getName(), works.getComponent().getClassName());
        // The works screen is started with type 2 and the clip, whose description has lost its
        // surrounding spaces.
        assertEquals(2, works.getIntExtra("type", 0));
        assertEquals("海边日落", ((MxVideoPOJO) works.getParcelableExtra("video")).desc);

        // My works uploads the clip; the stand-in then lists it first, playable, with the clip's bytes.
        TestBackend.assertWorksListUpload(works, "海边日落", bytes);
    }
}
