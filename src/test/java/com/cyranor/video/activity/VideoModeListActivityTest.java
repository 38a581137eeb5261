/*
 * Opens the template grid against a stub backend, waits for rows, and clicks the first one. It
 * then checks that the detail screen is started with a "modeinfo" parcelable. The backend is
 * started before each test and stopped after it, so each test gets its own server.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.R;
import com.jallalix.video.presentation.mine.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoModeListActivityTest {

    /**
     * Set in setUp and stopped in tearDown, so no server outlives a test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        AppStart.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void templateGridShowsTheBackendsTemplatesAndOpensTheDetail() throws Exception {
        VideoModeListActivity activity = Robolectric.buildActivity(VideoModeListActivity.class).setup().visible().get();
        final RecyclerView grid = activity.findViewById(R.id.md_list);
        // Retries until the adapter has items and row 0 has a view holder.
        TestBackend.await(() -> {
            if (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0) {
                return false;
            }
            // A holder exists only for a child bound by layout, so each try measures and lays the
            // grid out at 480x800.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            return grid.findViewHolderForAdapterPosition(0) != null;
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModeDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getParcelableExtra("modeinfo"));
    }
}
