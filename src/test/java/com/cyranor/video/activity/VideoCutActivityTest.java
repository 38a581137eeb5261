/*
 * Drives the cut screen with an empty temp file as its "path" extra. It checks that the cut
 * fragment is attached under its tag, and that the OK button answers by toast. With the end seek
 * bar untouched the range is empty, so a refusal toast shows at once. With the end bar at its
 * maximum the cut is tried on a file holding no video, and the test polls until the failure toast
 * appears.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.cyranor.video.R;
import com.cyranor.video.edit.CutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCutActivityTest {

    @Test
    public void cutScreenShowsTheVideoAndCutsOnlyARange() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class).putExtra("path", video.getAbsolutePath());
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup before the fragment is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_video_cut") instanceof CutFragment);

        // An empty range is refused.
        activity.findViewById(R.id.video_cut_ok).performClick();
        assertEquals("请选择剪切范围", ShadowToast.getTextOfLatestToast());

        // A range of a file that is no video fails in the cutter and says so.
        SeekBar end = activity.findViewById(R.id.video_cut_end);
        // Raising the max first lets progress reach 3000; a progress beyond the max would be
        // clamped.
        end.setMax(3000);
        end.setProgress(3000);
        activity.findViewById(R.id.video_cut_ok).performClick();
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each time so a
        // toast posted from the cut's own work can reach it.
        for (int i = 0; i < 100 && !"剪切失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("剪切失败", ShadowToast.getTextOfLatestToast());
    }
}
