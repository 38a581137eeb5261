package com.cyranor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyranor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoTempEditActivityTest {

    @Test
    public void musicButtonOpensTheMusicChooserWithTheCurrentMusic() throws Exception {
        AppStart.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = File.createTempFile("made", ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTempEditActivity.class)
                .putExtra("videoPath", video.getAbsolutePath()).putExtra("local_music", "月亮代表我的心");
        VideoTempEditActivity editor = Robolectric.buildActivity(VideoTempEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.music_icon).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MusicSelectAcitivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals("月亮代表我的心", chooser.intent.getStringExtra("local_music"));
    }
}
