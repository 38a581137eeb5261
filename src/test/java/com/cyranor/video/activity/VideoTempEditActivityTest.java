/*
 * Exercises the template editor with media faked through Robolectric's media-player and
 * media-extractor shadows. Rendering runs through ModeDetailsActivityTest.ShadowMvRender, and the
 * offscreen package is instrumented so that shadow can apply to its classes. One test checks that
 * the music button passes the current "local_music" on to the chooser. Another starts the stub
 * backend, picks the first sticker in the sticker panel, and checks the sticker view laid over the
 * clip. The last taps next and checks that the publish screen gets a separate file with the clip's
 * bytes. The editor fragment's private fields are read through ReflectionHelpers, so those field
 * names bind the tests to its code.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.R;
import com.cyranor.video.widget.StickerPopup;
import com.cyranor.video.widget.StickerView;
import com.jallalix.video.presentation.mine.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ModeDetailsActivityTest.ShadowMvRender.class,
        instrumentedPackages = "com.cyranor.filterlibrary.edit.offscreen")
public class VideoTempEditActivityTest {

    @Test
    public void musicButtonOpensTheMusicChooserWithTheCurrentMusic() throws Exception {
        AppStart.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = File.createTempFile("made", ".mp4");
        // Registers a 15000 ms duration with no preparation delay for the clip's file URI, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(video).toString()), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTempEditActivity.class)
                .putExtra("videoPath", video.getAbsolutePath()).putExtra("local_music", "月亮代表我的心");
        VideoTempEditActivity editor = Robolectric.buildActivity(VideoTempEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.music_icon).performClick();
        // The chooser is started for a result, so it is read from the for-result queue, not the
        // plain one.
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MusicSelectAcitivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals("月亮代表我的心", chooser.intent.getStringExtra("local_music"));
    }

    /** A sticker picked in the editor's sticker panel is downloaded, unpacked and laid over the clip with its frames. */
    @Test
    public void aPickedStickerShowsOnTheClipWithItsFrames() throws Exception {
        StubServer server = TestBackend.start();
        try {
            AppStart.init();
            File video = File.createTempFile("made", ".mp4");
            // An 8000 ms clip is enough here; only the sticker overlay is checked.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(video).toString()), new ShadowMediaPlayer.MediaInfo(8000, 0));
            VideoTempEditActivity editor = Robolectric.buildActivity(VideoTempEditActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VideoTempEditActivity.class).putExtra("videoPath", video.getPath())).setup().visible().get();
            Fragment edit = editor.getSupportFragmentManager().findFragmentByTag("fragment_video_edit");
            // Waits until the fragment's private editPlayer is set before pressing editor buttons.
            TestBackend.await(() -> ReflectionHelpers.getField(edit, "editPlayer") != null);
            editor.findViewById(R.id.btn_edit_stickers).performClick();
            RecyclerView[] grid = new RecyclerView[1];
            // The popup's grid may not exist yet, so each try looks it up again. Once it exists,
            // the try lays it out at 480x800 so row 0 gets a holder.
            TestBackend.await(() -> {
                grid[0] = ((StickerPopup) ReflectionHelpers.getField(edit, "stickerDialog")).getView().findViewById(R.id.recycler_view);
                if (grid[0] == null) {
                    return false;
                }
                grid[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                grid[0].layout(0, 0, 480, 800);
                return grid[0].findViewHolderForAdapterPosition(0) != null;
            });
            // The click goes to the row's pasterview child, not to the row itself.
            grid[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pasterview).performClick();
            ViewGroup content = ReflectionHelpers.getField(edit, "editContent");
            // The new sticker is expected as the last child of editContent once it has been
            // downloaded and unpacked.
            TestBackend.await(() -> content.getChildAt(content.getChildCount() - 1) instanceof StickerView);
            StickerView sticker = (StickerView) content.getChildAt(content.getChildCount() - 1);
            // Two frames, and the second is a loaded bitmap rather than null.
            assertEquals(2, sticker.getBitmaps().size());
            assertNotNull(sticker.getBitmaps().get(1));
        } finally {
            // Stops the server even when a wait or assertion fails.
            server.stop();
        }
    }

    /**
     * The composer hands over a landscape clip (960x540, 12 s) with the template's music; once the
     * preview is open, "next" renders it (ShadowMvRender stands in for GL/MediaCodec) and the
     * publish screen opens with the rendered file. The export's progress stays below 100 until the
     * save is done, so no "渲染失败" shows on the way.
     */
    @Test
    public void nextRendersTheClipAndOpensThePublishScreenWithTheRenderedFile() throws Exception {
        AppStart.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = File.createTempFile("made", ".mp4");
        // Four real bytes make the byte comparison with the rendered file meaningful.
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        File music = File.createTempFile("music", ".wav");
        MediaFormat clip = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 960, 540);
        // KEY_DURATION is in microseconds: 12_000_000 is 12 s, matching the 12000 ms given to the
        // player below.
        clip.setLong(MediaFormat.KEY_DURATION, 12_000_000L);
        // The extractor track is keyed by the plain path, while the player entry below is keyed by
        // the file URI string.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), clip, new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(video).toString()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // The music is registered by absolute path with a 30000 ms duration, longer than the 12 s
        // clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTempEditActivity.class).putExtra("videoPath", video.getPath())
                .putExtra("audioPath", music.getPath()).putExtra("local_music", "Neon::City::1");
        VideoTempEditActivity editor = Robolectric.buildActivity(VideoTempEditActivity.class, intent).setup().get();
        Fragment edit = editor.getSupportFragmentManager().findFragmentByTag("fragment_video_edit");
        TestBackend.await(() -> ReflectionHelpers.getField(edit, "editPlayer") != null);
        editor.findViewById(R.id.btn_edit_next).performClick();
        // Peeks first, so the intent stays queued for getNextStartedActivity below.
        TestBackend.await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent publish = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertFalse(ShadowToast.showedToast("渲染失败"));
        File rendered = new File(publish.getStringExtra("videoPath"));
        // Must be a different file from the source, yet byte-identical to it under the shadow
        // render.
        assertNotEquals(video, rendered);
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(rendered.toPath())));
    }
}
