/*
 * Robolectric tests that open the works and likes grid screens at phone qualifiers against the
 * stub backend. Both tests run through assertGrid. It launches a screen with its list address in
 * the "url" extra and waits until the adapter holds the expected number of items. It then measures
 * the toolbar's back button against the toolbar.
 */
package com.jallalix.video.presentation.mine;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.presentation.mine.activities.MineLikeActivity;
import com.jallalix.video.presentation.mine.activities.MineProductActivity;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class, qualifiers = Phone.QUALIFIERS)
public class VideoGridActivitiesTest {
    /**
     * A new stub backend for each test: setUp starts it and tearDown stops it, so the two tests
     * never share one.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user's works page lists that user's videos. */
    @Test
    public void worksGrid() throws Exception {
        assertGrid(MineProductActivity.class, "http://api.videoapp.example/app/v2/user/product/list?uid=2", 2);
    }

    /** A user's likes page lists the videos that user liked. */
    @Test
    public void likesGrid() throws Exception {
        assertGrid(MineLikeActivity.class, "http://api.videoapp.example/app/v2/product/like/list?uid=2", 3);
    }

    private void assertGrid(Class<? extends Activity> screen, String url, int count) throws Exception {
        // The screen is handed its list address only through the "url" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.listContainer);
        // The adapter fills only after the stub replies, so the count is polled rather than read
        // right after setup.
        await(() -> grid.getAdapter().getItemCount() == count);
        // on a phone the toolbar's back button is whole below the status bar
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Rect bar = Phone.bounds(toolbar), back = null;
        // The loop keeps the last ImageButton child. If the toolbar has none, back stays null and
        // the assertion below fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) back = Phone.bounds(toolbar.getChildAt(i));
        assertTrue(back + " whole in " + bar, back != null && back.height() > 0 && back.top >= bar.top + toolbar.getPaddingTop() && back.bottom <= bar.bottom);
    }
}
