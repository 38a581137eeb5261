/*
 * Records two parts with the record button, waiting past its press debounce between presses, and
 * checks the minimum-time gate on confirm and the progress shown before confirming. Confirm writes
 * the joined file at the record path, whose duration was registered with the shadow metadata
 * retriever up front. The test then waits for the editor to be started with that path while the
 * shared editor wrapper holds the pre-processed info.
 */
package com.tencent.liteav.demo.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerActivity;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerWrapper;
import com.tencent.liteav.demo.shortvideo.editor.utils.TCEditerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

/** Record two parts, stop, pre-process the joined file and open it in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordToEditTest {

    @Test
    public void recordedPartsArePreProcessedAndOpenedInTheEditor() throws Exception {
        String recordPath = TCEditerUtil.getRecordVideoOutputFilePath();
        // Registered before the activity is built; the 4000 ms here, not the 3.5 s recorded, is
        // what the wrapper's info reports at the end.
        ShadowMediaMetadataRetriever.addMetadata(recordPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        TCVideoRecordActivity activity = Robolectric.buildActivity(TCVideoRecordActivity.class).setup().get();
        TextView confirm = activity.findViewById(R.id.btn_confirm);

        activity.findViewById(R.id.compose_record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(210);   // presses within 200 ms (wall clock) of the last one are ignored
        activity.findViewById(R.id.compose_record_btn).performClick();   // pause: first part
        assertTrue(activity.findViewById(R.id.btn_delete_video_part).isShown());
        // After 1.5 s of recording confirm is still off, while after 3.5 s below it is on, so the
        // minimum lies between the two.
        assertTrue("below the minimum time", !confirm.isEnabled());

        Thread.sleep(210);
        activity.findViewById(R.id.compose_record_btn).performClick();   // resume: second part
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(confirm.isEnabled());
        // 1500 ms for the first part plus 2000 ms for the second gives the 3.5s shown.
        assertEquals("3.5s", ((TextView) activity.findViewById(R.id.progress_time)).getText().toString());

        confirm.performClick();
        assertTrue(new File(recordPath).exists());
        // Up to 50 rounds of 20 ms, about one second, for the editor to be started.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(TCVideoEditerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(recordPath, editor.getStringExtra("key_video_editer_path"));
        assertEquals(4000, TCVideoEditerWrapper.getInstance().getTXVideoInfo().duration);
        assertNotNull(TCVideoEditerWrapper.getInstance().getEditer());
    }
}
