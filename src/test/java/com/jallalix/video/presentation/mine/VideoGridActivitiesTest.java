package com.jallalix.video.presentation.mine;

import static com.jallalix.video.presentation.mine.TestBackend.await;

import android.app.Activity;
import android.content.Intent;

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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class VideoGridActivitiesTest {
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.listContainer);
        await(() -> grid.getAdapter().getItemCount() == count);
    }
}
