package com.tools.videobuild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.activity.AppStart;
import com.jallalix.video.presentation.mine.TestBackend;
import com.tools.videobuild.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

/** The picked base template is downloaded and carried with the picked music to the compose screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComposeChainTest {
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

    private static void pickFirst(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Thread.sleep(850);   // the next-step button takes one tap per 800 ms
        activity.findViewById(R.id.title_next_step).performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void baseAndMusicChoicesReachTheComposeScreen() throws Exception {
        LottieSelectActivity select = Robolectric.buildActivity(LottieSelectActivity.class).setup().get();
        pickFirst(select, R.id.lottie_select_recycler);
        assertTrue(server.log().contains("GET api.videoapp.example /web/admin/utools/list 200"));
        Intent music = shadowOf(select).getNextStartedActivity();
        assertEquals(ModeMusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("u1", music.getStringExtra("lottie_entity_id"));
        assertTrue(new File(music.getStringExtra("lottie_entity_path")).isDirectory());

        ModeMusicActivity bgm = Robolectric.buildActivity(ModeMusicActivity.class, music).setup().get();
        pickFirst(bgm, R.id.music_select_recycler);
        Intent compose = shadowOf(bgm).getNextStartedActivity();
        assertEquals(ModeComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("u4", compose.getStringExtra("lottie_music_id"));
        assertTrue(compose.getStringExtra("lottie_music_url").endsWith("utool-u4.zip"));
        assertEquals("u1", compose.getStringExtra("lottie_entity_id"));
        assertEquals(music.getStringExtra("lottie_entity_path"), compose.getStringExtra("lottie_entity_path"));
        assertFalse(compose.getBooleanExtra("lottie_entity_ori", true));
    }
}
