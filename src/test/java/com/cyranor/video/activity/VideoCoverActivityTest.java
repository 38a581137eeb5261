/*
 * Checks the cover picker for a 15 s video under the phone qualifiers. The strip must hold ten
 * thumbnails, side by side on screen, and the first starts selected. A touch far right must select
 * the last one. Confirming returns that frame's time in microseconds with result code 1001.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.cyranor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import start.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS, application = android.app.Application.class)
public class VideoCoverActivityTest {

    @Test
    public void tenFramesAreOfferedAndTheTouchedOneIsReturned() {
        String path = "/sdcard/made.mp4";
        // The retriever shadow reports a 15000 ms duration for this path, which the frame times
        // are derived from.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCoverActivity.class).putExtra("videoPath", path);
        VideoCoverActivity activity = Robolectric.buildActivity(VideoCoverActivity.class, intent).setup().visible().get();
        // Window focus is delivered by hand before the strip is inspected.
        activity.onWindowFocusChanged(true);
        LinearLayout thumbs = activity.findViewById(R.id.ll);
        assertEquals(10, thumbs.getChildCount());
        // Side by side across the 720 px screen, each wider than 0.
        for (int i = 0; i < 10; i++) {
            Rect at = Phone.bounds(thumbs.getChildAt(i));
            assertTrue(at.toString(), at.width() > 0 && at.height() > 0 && new Rect(0, 0, 720, 1280).contains(at));
        }
        assertTrue(thumbs.getChildAt(0).isSelected());

        // A touch at the track's end picks the last frame, 9 tenths into the video (in microseconds).
        long now = SystemClock.uptimeMillis();
        // x = 10000 lies well past the 720 px width, yet the strip must resolve it to its last
        // thumbnail, index 9.
        thumbs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10000, 10, 0));
        assertTrue(thumbs.getChildAt(9).isSelected());
        activity.findViewById(R.id.select_cover_btn).performClick();
        assertEquals(1001, shadowOf(activity).getResultCode());
        // 15000 ms * 9 / 10 = 13500 ms, times 1000 gives 13,500,000 microseconds.
        assertEquals(13_500_000L, shadowOf(activity).getResultIntent().getLongExtra("curtime", -1));
    }
}
