/*
 * Checks the online music tab and the music search against a local StubServer that is started for
 * each test and stopped after it. Setup first initialises the libraries the screens use, as the
 * application would at start. The first test switches to the online tab and checks its titles. It
 * then waits for the list request and its rows, taps the first track to fetch it into the music
 * folder and confirms it, expecting the screen to finish with the track's name and file. The
 * second test presses enter in the search field and expects a single list request.
 */
package com.tencent.liteav.demo.youyoung.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jalmelio.downloader.DownloadClient;
import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.TCConstants;
import com.tencent.liteav.demo.youyoung.music.activity.SearchMusicActivity;
import com.tencent.liteav.demo.youyoung.music.activity.SelectNetMusicActivity;
import com.tencent.liteav.demo.youyoung.music.fragment.NetMusicTabFragment;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import start.Phone;
import stubserver.StubServer;

/** The online tab lists the server's music; a tapped track is fetched, played, and returned when used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = Phone.QUALIFIERS)
public class MusicPickerTest {
    private StubServer server;

    @Before
    public void setUp() {
        // A new server per test, with the JVM pointed at it, so the log each test reads holds only
        // that test's requests.
        server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        // As the Application does at start.
        com.cyranor.filterlibrary.FilterLibrary.appContext = RuntimeEnvironment.getApplication();
        // Called for its side effect of creating the shared instance; the returned value is not
        // kept.
        com.jalmelio.authlib.srv.AuthManager.getInstance(RuntimeEnvironment.getApplication());
        // Fresco's SoLoader needs a native library folder, which the JVM host has not set.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        android.app.Application app = RuntimeEnvironment.getApplication();
        DownloadClient.init(app, true, "com.zaldator.video.fileprovider");
        TestBackend.bindDownloadService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onlineTrackIsListedAndPicked() throws Exception {
        SelectNetMusicActivity activity = Robolectric.buildActivity(SelectNetMusicActivity.class).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // In each tab's view the child at index 1 is read as the title text.
        TextView local = (TextView) tabs.getTabAt(0).view.getChildAt(1), online = (TextView) tabs.getTabAt(1).view.getChildAt(1);
        assertEquals("热门音乐", online.getText().toString());
        assertTrue(Phone.bounds(local).width() > 0 && Phone.contrast(local) >= 3 && Phone.contrast(online) >= 3);
        // Different colours for the two titles tell the selected tab from the other.
        assertTrue(local.getCurrentTextColor() != online.getCurrentTextColor());
        RecyclerView list = null;
        // Up to 200 rounds of 25 ms, about five seconds. The fragment list is scanned each round
        // because the online fragment's view may only exist after an idle.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof NetMusicTabFragment && f.getView() != null) {
                    list = f.getView().findViewById(R.id.listContainer);
                }
            }
            if (list != null && list.getAdapter().getItemCount() > 0
                    && server.log().contains("GET api.example /app/v1/music/list 200")) break;
            Thread.sleep(25);
        }
        // Checked again because the loop can run out without reaching its break.
        assertTrue(server.log().contains("GET api.example /app/v1/music/list 200"));
        // An exact 720 by 1280 measure and layout make the list create view holders, so position 0
        // can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ocean", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

        File cached = new File(TCConstants.MUSIC_FILE_FOLDER + "Ocean1.mp3");   // name + digits of id m1
        row.performClick();   // fetches the track into the music folder
        // Up to 400 rounds of 25 ms, about ten seconds, until the file has bytes and a toast has
        // appeared.
        for (int i = 0; i < 400 && !(cached.length() > 0 && ShadowToast.getLatestToast() != null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
        // The track is fetched from a .wav URL yet cached under the .mp3 name checked above.
        assertTrue(server.log().contains("GET api.videoapp.example /media/music-m1.wav 200"));
        // Laid out again before position 0 is read, as the row may have been rebound after the
        // download.
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.second_confirm).performClick();

        assertTrue(activity.isFinishing());
        // 100 is the result code the screen sets for a used track.
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        MusicPOJO music = (MusicPOJO) result.getSerializableExtra("musicInfo");
        assertEquals("Ocean", music.name);
        assertEquals(cached.getAbsolutePath(), music.file);
    }

    @Test
    public void enterInTheSearchFieldSearchesOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMusicActivity.class).putExtra("desc", "搜索更多音乐");
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, intent).setup().visible().get();
        EditText field = search.findViewById(R.id.edt_search);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field);   // what the device's window reports for the focused field
        field.setText("ocean");
        // Both the down and the up of enter are sent, so a handler reacting to each would send two
        // requests and fail the count below.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = search.findViewById(R.id.listContainer);
        TestBackend.await(() -> list.getAdapter().getItemCount() > 0);
        // The wait and idle give a second, late request time to reach the log before it is
        // counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.log().stream().filter(line -> line.contains("/app/v1/music/list")).count());
    }
}
