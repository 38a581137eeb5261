/*
 * Follows the template chain under Robolectric. A base is picked on the select screen and its path
 * must be a directory, the music screen picks the first track, and the compose screen receives
 * both choices; its tab titles are checked for contrast. The second test stops the server just
 * before the compose screen asks for its lists, waits for the retry tip, restarts the server on
 * the same port and taps the loading view to load again. Each test gets a fresh server from setUp
 * that tearDown stops. The next-step button is tapped only after a wait longer than its 800 ms
 * throttle.
 */
package com.tools.videobuild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.activity.AppStart;
import com.cyranor.video.widget.LoadingView;
import com.google.android.material.tabs.TabLayout;
import com.jallalix.video.presentation.mine.TestBackend;
import com.tools.videobuild.R;
import com.tools.videobuild.dialog.VideoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import start.Phone;
import stubserver.StubServer;

/** The picked base template is downloaded and carried with the picked music to the compose screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = Phone.QUALIFIERS)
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

    /**
     * Picks the first row of the list with the given id and goes to the next step, leaving the
     * started intent for the caller to take with getNextStartedActivity.
     */
    private static void pickFirst(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes unspecified specs; the fixed layout then gives the list a 720 by
        // 1280 area so row 0 has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Thread.sleep(850);   // the next-step button takes one tap per 800 ms
        activity.findViewById(R.id.title_next_step).performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void baseAndMusicChoicesReachTheComposeScreen() throws Exception {
        LottieSelectActivity select = Robolectric.buildActivity(LottieSelectActivity.class).setup().visible().get();
        RecyclerView bases = select.findViewById(R.id.lottie_select_recycler);
        TestBackend.await(() -> bases.getAdapter() != null && bases.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        View base = bases.findViewHolderForAdapterPosition(0).itemView;
        // A finger on a base's card opens its sample; one on the row below the card selects the base.
        Phone.tap(base.findViewById(R.id.lottie_select_item_card));
        // A tap on the card must show a VideoDialog, which is dismissed before the row is tapped.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        View check = base.findViewById(R.id.lottie_select_item_chcek);
        Phone.tap((View) check.getParent());
        // The check mark's background is expected to come from the selected icon once the row is
        // tapped.
        assertEquals(R.drawable.icon_selected, shadowOf(check.getBackground()).getCreatedFromResId());
        Thread.sleep(850);   // the next-step button takes one tap per 800 ms
        Phone.tap(select.findViewById(R.id.title_next_step));
        TestBackend.await(() -> shadowOf(select).peekNextStartedActivity() != null);
        assertTrue(server.log().contains("GET api.videoapp.example /web/admin/utools/list 200"));
        Intent music = shadowOf(select).getNextStartedActivity();
        assertEquals(ModeMusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("u1", music.getStringExtra("lottie_entity_id"));
        // The path must name an existing directory when the music screen is started.
        assertTrue(new File(music.getStringExtra("lottie_entity_path")).isDirectory());

        ModeMusicActivity bgm = Robolectric.buildActivity(ModeMusicActivity.class, music).setup().get();
        pickFirst(bgm, R.id.music_select_recycler);
        Intent compose = shadowOf(bgm).getNextStartedActivity();
        assertEquals(ModeComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("u4", compose.getStringExtra("lottie_music_id"));
        // Music id u4 matches the URL ending utool-u4.zip, while the base id and path come through
        // unchanged from the select screen.
        assertTrue(compose.getStringExtra("lottie_music_url").endsWith("utool-u4.zip"));
        assertEquals("u1", compose.getStringExtra("lottie_entity_id"));
        assertEquals(music.getStringExtra("lottie_entity_path"), compose.getStringExtra("lottie_entity_path"));
        // The default passed is true, so only an extra explicitly set to false passes.
        assertFalse(compose.getBooleanExtra("lottie_entity_ori", true));

        // the compose screen's tab titles can be read on its dark background, selected or not
        ModeComposeActivity composer = Robolectric.buildActivity(ModeComposeActivity.class, compose).setup().get();
        TabLayout tabs = composer.findViewById(R.id.mode_compose_tablayout);
        TabLayout all = composer.findViewById(R.id.mode_compose_effect_tablayout);
        // At least four tabs on the top layout and any on the effect layout mean both have been
        // filled.
        TestBackend.await(() -> tabs.getTabCount() >= 4 && all != null && all.getTabCount() > 0);
        assertTabsReadable(tabs);
        assertTabsReadable(all);
    }

    /**
     * Checks every text child of every tab, not only the selected one, for a contrast of at least
     * 3.
     */
    private static void assertTabsReadable(TabLayout tabs) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ViewGroup tab = tabs.getTabAt(i).view;
            for (int j = 0; j < tab.getChildCount(); j++) {
                View title = tab.getChildAt(j);
                if (title instanceof TextView) assertTrue(((TextView) title).getText() + " readable", Phone.contrast((TextView) title) >= 3);
            }
        }
    }

    @Test
    public void aListThatFailedToLoadIsLoadedAgainByATap() throws Exception {
        LottieSelectActivity select = Robolectric.buildActivity(LottieSelectActivity.class).setup().visible().get();
        RecyclerView bases = select.findViewById(R.id.lottie_select_recycler);
        TestBackend.await(() -> bases.getAdapter() != null && bases.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        Phone.tap((View) bases.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lottie_select_item_chcek).getParent());
        Thread.sleep(850);   // the next-step button takes one tap per 800 ms
        Phone.tap(select.findViewById(R.id.title_next_step));
        TestBackend.await(() -> shadowOf(select).peekNextStartedActivity() != null);
        ModeMusicActivity bgm = Robolectric.buildActivity(ModeMusicActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        pickFirst(bgm, R.id.music_select_recycler);

        // The port is kept so the restarted server answers on the same port.
        int port = server.port();
        server.stop();   // the network is gone when the compose screen asks for its lists
        ModeComposeActivity composer = Robolectric.buildActivity(ModeComposeActivity.class, shadowOf(bgm).getNextStartedActivity()).setup().visible().get();
        LoadingView loading = composer.findViewById(R.id.loading_dialog_progress);
        TextView tip = loading.findViewById(R.id.tv_progress);
        // The tip offering a retry tap shows once the list requests have failed.
        TestBackend.await(() -> tip.getText().toString().contains("点击重试"));
        assertTrue(loading.isShown());

        // Restarted on the saved port, and the JVM pointed at it again, so requests sent after the
        // tap reach it; this new server is the one tearDown stops.
        server = StubServer.start(port);
        StubServer.pointJvmAtMe(server);
        // Tapping the loading view is the retry; effect tabs appearing shows the lists were loaded
        // again.
        Phone.tap(loading);
        TabLayout all = composer.findViewById(R.id.mode_compose_effect_tablayout);
        TestBackend.await(() -> all.getTabCount() > 0);
    }
}
