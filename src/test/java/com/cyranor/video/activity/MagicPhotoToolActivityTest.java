package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MagicPhotoToolActivityTest {

    @Test
    public void toolAsksForAVideoAndItsBackButtonLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicPhotoToolActivity.class)
                .putExtra("type", "mask-photo").putExtra("isVertical", true);
        MagicPhotoToolActivity activity = Robolectric.buildActivity(MagicPhotoToolActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaScanActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(ScanConfig.getInstance().isVideoOnly());

        activity.findViewById(R.id.video_crop_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
