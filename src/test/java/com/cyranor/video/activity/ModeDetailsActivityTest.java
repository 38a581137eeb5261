package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModeDetailsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        AppStart.init();
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void makeDownloadsAndUnzipsTheTemplateThenOpensTheComposer() throws Exception {
        VideoModeListActivity list = Robolectric.buildActivity(VideoModeListActivity.class).setup().visible().get();
        final RecyclerView grid = list.findViewById(R.id.md_list);
        TestBackend.await(() -> {
            if (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0) {
                return false;
            }
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            return grid.findViewHolderForAdapterPosition(0) != null;
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();

        final ModeDetailsActivity detail = Robolectric.buildActivity(ModeDetailsActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.mode_preview_make).performClick();
        TestBackend.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent composer = shadowOf(detail).getNextStartedActivity();
        assertEquals(MagicPhotoActivity.class.getName(), composer.getComponent().getClassName());
        File template = new File(composer.getStringExtra("path"));
        assertTrue(template.isDirectory() && template.list().length > 0);
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET api.videoapp.example /app/v2/template/detail")));
    }
}
