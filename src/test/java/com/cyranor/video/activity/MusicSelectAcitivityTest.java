package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.R;
import com.google.android.material.tabs.TabLayout;
import com.jallalix.video.presentation.mine.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicSelectAcitivityTest {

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
    public void musicTabsListTheBackendsMusicAndUseReturnsTheDownloadedFile() throws Exception {
        final MusicSelectAcitivity activity = Robolectric.buildActivity(MusicSelectAcitivity.class).setup().visible().get();
        final TabLayout tabs = activity.findViewById(R.id.tablayout);
        TestBackend.await(() -> tabs.getTabCount() > 0);
        final RecyclerView[] list = new RecyclerView[1];
        TestBackend.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.isResumed() && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.music_list);
                    if (list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0) {
                        list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                        list[0].layout(0, 0, 480, 800);
                        return list[0].findViewHolderForAdapterPosition(0) != null;
                    }
                }
            }
            return false;
        });
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_use).performClick();
        TestBackend.await(activity::isFinishing);
        assertEquals(1001, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("musicpath");
        assertTrue(new File(path).exists());
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET api.media-host.example /app/v2/uymusic/list 200")));
    }
}
