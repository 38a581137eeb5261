/*
 * Drives the music chooser end to end against a stub backend. An editor activity opened on a
 * temporary video launches the chooser through its music icon, and the first listed track is used.
 * The chooser's result is then fed back to the editor by hand. The downloaded file's real length
 * is read with Java Sound and must equal the reported duration. The editor's cut panel is then
 * checked under the phone qualifiers.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = Phone.QUALIFIERS)
public class MusicSelectAcitivityTest {

    /**
     * Stub backend for one test: created in setUp and stopped in tearDown, and its request log is
     * read by the test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The backend is started before app start-up runs, so start-up already sees it.
        server = TestBackend.start();
        AppStart.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The editor of an 8 s clip opens the chooser; the track used comes back to its cut panel with its length (12 s), the
     * downloaded file is that long, and on a phone the panel's texts are readable and the player above it keeps its height.
     */
    @Test
    public void musicTabsListTheBackendsMusicAndUseReturnsTheDownloadedFile() throws Exception {
        File video = File.createTempFile("made", ".mp4");
        // Registers an 8000 ms length for the temp file's URI, so the editor's shadowed player
        // reports an 8 s clip instead of failing to prepare an empty file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(video).toString()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        VideoTempEditActivity editor = Robolectric.buildActivity(VideoTempEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoTempEditActivity.class).putExtra("videoPath", video.getPath())).setup().visible().get();
        Fragment edit = editor.getSupportFragmentManager().findFragmentByTag("fragment_video_edit");
        // The music icon is clicked only after the edit fragment's editPlayer field is set, which
        // the test treats as the editor being ready.
        TestBackend.await(() -> ReflectionHelpers.getField(edit, "editPlayer") != null);
        editor.findViewById(R.id.music_icon).performClick();
        // This is the exact intent the editor started for a result; the same object is passed back
        // at the end so the editor matches the reply to its request.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        final MusicSelectAcitivity activity = Robolectric.buildActivity(MusicSelectAcitivity.class, chooser).setup().visible().get();
        final TabLayout tabs = activity.findViewById(R.id.tablayout);
        TestBackend.await(() -> tabs.getTabCount() > 0);
        final RecyclerView[] list = new RecyclerView[1];
        // Scans for a resumed fragment whose music_list has items. It then measures and lays the
        // list out at 480 by 800, because a RecyclerView creates no view holders until layout, so
        // position 0 would stay null.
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
        View row = list[0].findViewHolderForAdapterPosition(0).itemView;
        // A track's row ends at its use button, so the list shows the tracks one under another.
        assertEquals(row.getHeight(), row.findViewById(R.id.bt_use).getBottom());
        row.findViewById(R.id.bt_use).performClick();
        // Using a track downloads it first, so the test waits for the chooser to finish rather
        // than asserting right after the click.
        TestBackend.await(activity::isFinishing);
        // 1001 is the result code that the editor's result is delivered with below.
        assertEquals(1001, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("musicpath");
        assertTrue(new File(path).exists());
        // Proves the tracks came from the stub's music list endpoint, answered with status 200.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET api.media-host.example /app/v2/uymusic/list 200")));
        long fileMs;
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(new File(path))) {
            // Frame count times 1000 over frames per second gives milliseconds; a 12 s file at
            // 44100 frames per second gives 529200 * 1000 / 44100 = 12000.
            fileMs = (long) (wav.getFrameLength() * 1000 / wav.getFormat().getFrameRate());
        }
        // The duration extra is in seconds, so 12 * 1000 must match the file's 12000 ms exactly.
        assertEquals(shadowOf(activity).getResultIntent().getLongExtra("duration", 0) * 1000, fileMs);
        // The downloaded file is registered with the player shadow too, so the editor can prepare
        // it once the result arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) fileMs, 0));
        shadowOf(editor).receiveResult(chooser, 1001, shadowOf(activity).getResultIntent());
        // Runs the work the editor posted while handling the result, before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView duration = editor.findViewById(R.id.tv_audio_duration);
        // The 12000 ms track shows as minutes and seconds.
        assertEquals("00:12", duration.getText().toString());
        TextView save = editor.findViewById(R.id.iv_cut_music_save);
        assertTrue(save.isShown() && Phone.contrast(save) >= 3 && Phone.contrast(duration) >= 3);
        Rect player = Phone.bounds(editor.findViewById(R.id.layout_player)), panel = Phone.bounds(editor.findViewById(R.id.layout_sub_bottom));
        // The screen is 1280 px tall under the phone qualifiers, so the panel must end on screen,
        // and the player must keep a non-zero height above it.
        assertTrue(player + " above " + panel, player.height() > 0 && player.bottom <= panel.top && panel.bottom <= 1280);
    }
}
