package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallalix.video.card.pojo.HomeCardPOJO;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.jallalix.video.common.view.verticalviewpager.RecommendMainView;
import com.jallalix.video.common.view.verticalviewpager.VerticalVideoPagerAdapter;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.mx.velbetor.video.view.ExoVideoView;
import com.zaldator.video.R;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import netlib.AppPaths;
import stubserver.StubServer;

/**
 * The feed tab against the backend stand-in: its first page plays, and the last item pages on
 * meta.next. It sits in this package so that it runs after the other areas' tests: the statistics
 * SDK keeps its recently reported ids in a static list, which a feed run fills.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFeedTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** On a phone the current video fills the screen down to the tab divider. */
    @Test
    @Config(qualifiers = Phone.QUALIFIERS)
    public void feedPlaysTheCurrentVideoAndPagesOnMetaNext() throws Exception {
        HomeActivity home = openHome();
        ViewPager feed = feed(home);
        assertEquals("the stand-in's first page", 6, feed.getAdapter().getCount());
        for (int i = 0; i < 10; i++) idle(home);
        ExoVideoView current = feed.getChildAt(0).findViewById(R.id.player_cloud_view);
        assertTrue("the current video plays", current.getPlayer().isPlaying());
        Rect video = Phone.bounds(current.getChildAt(0)), divider = Phone.bounds(home.findViewById(R.id.home_tab_divider));
        assertEquals("the video area ends at the divider " + divider, new Rect(0, 0, 720, divider.bottom), video);

        feed.setCurrentItem(5);
        for (int i = 0; i < 100 && feed.getAdapter().getCount() == 6; i++) idle(home);
        assertEquals("meta.next brought the second page", 8, feed.getAdapter().getCount());
        assertEquals(2, server.log().stream().filter(l -> l.contains(" /app/v2/index/list ")).count());
    }

    /** A call that rings while the feed plays pauses the video; when the call ends it plays on. */
    @Test
    public void aCallPausesTheCurrentVideoAndItsEndResumesIt() throws Exception {
        HomeActivity home = openHome();
        ViewPager feed = feed(home);
        for (int i = 0; i < 10; i++) idle(home);
        ExoVideoView current = feed.getChildAt(0).findViewById(R.id.player_cloud_view);
        assertTrue("the current video plays", current.getPlayer().isPlaying());
        TelephonyManager phone = home.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse("a ringing call pauses it", current.getPlayer().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue("it plays on after the call", current.getPlayer().isPlaying());
    }

    @Test
    public void likeAndUnlikeTheCurrentVideoReachTheStandIn() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
        HomeActivity home = openHome();
        ViewPager feed = feed(home);
        View page = feed.getChildAt(0);
        TextView count = page.findViewById(R.id.reco_like_num);
        int before = Integer.parseInt(count.getText().toString());
        page.findViewById(R.id.reco_dislike).performClick();
        for (int i = 0; i < 50 && count.getText().toString().equals("" + before); i++) idle(home);
        assertTrue(server.log().toString(), server.log().toString().contains("POST api.videoapp.example /app/v2/product/like 200"));
        assertEquals(before + 1, Integer.parseInt(count.getText().toString()));

        Thread.sleep(1100);
        page.findViewById(R.id.reco_dislike).performClick();
        for (int i = 0; i < 50 && !count.getText().toString().equals("" + before); i++) idle(home);
        assertTrue(server.log().toString(), server.log().toString().contains("/app/v2/product/like/cancel 200"));
        assertEquals(before, Integer.parseInt(count.getText().toString()));
    }

    @Test
    public void followingTheAuthorReachesTheStandInAndTheOpenLists() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 4);
        HomeActivity home = openHome();
        ViewPager feed = feed(home);
        View follow = feed.getChildAt(0).findViewById(R.id.follow_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        for (int i = 0; i < 50 && follow.getVisibility() == View.VISIBLE; i++) idle(home);
        assertEquals("a followed author's button hides", View.GONE, follow.getVisibility());
        assertTrue(server.log().toString(), server.log().toString().contains("POST api.videoapp.example /app/v2/user/follow 200"));
        assertTrue("the follow reaches the other lists", HomeActivity.cacheMap.containsValue(1));
    }

    /** A follow made elsewhere while a feed list has no first page yet (still loading, or its load failed) leaves that list as it is. */
    @Test
    public void aFollowBeforeAListHasItsFirstPageLeavesItAlone() throws Exception {
        HomeActivity home = openHome();
        RecommendMainView list = LayoutInflater.from(home).inflate(R.layout.tm_home_fragment_recommend, null).findViewById(R.id.mainView);
        list.registerObserver();
        try {
            UserPOJO author = new UserPOJO();
            author.uid = 1;
            author.relation = 1;
            EventHub.getInstance().notifyUser(author);
        } finally {
            list.destroy();
        }
    }

    @Test
    public void savingTheCurrentVideoDownloadsItIntoTheAppFolder() throws Exception {
        TestBackend.bindDownloadService(RuntimeEnvironment.getApplication());
        HomeActivity home = openHome();
        ViewPager feed = feed(home);
        View page = feed.getChildAt(0);
        assertEquals("保存到本地", ((TextView) page.findViewById(R.id.reco_send_title)).getText().toString());
        page.findViewById(R.id.share_main).performClick();
        String id = ((VerticalVideoPagerAdapter) feed.getAdapter()).getItems().get(0).id;
        File saved = new File(AppPaths.getRootDir() + "/video_cache", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + id + "..mp4");
        for (int i = 0; i < 100 && saved.length() == 0; i++) idle(home);
        assertTrue(saved + " holds the video", saved.length() > 0);
        assertEquals("开始下载....", ShadowToast.getTextOfLatestToast());
        assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.startsWith("GET api.videoapp.example /media/video-" + id + ".mp4 20")));

        // once that download is done, the next video saves too
        for (int i = 0; i < 11; i++) idle(home);
        ShadowToast.reset();
        feed.findViewById(1).findViewById(R.id.share_main).performClick();
        idle(home);
        assertEquals("开始下载....", ShadowToast.getTextOfLatestToast());
    }

    /** A cover with round corners, as Gson reads it from the feed's JSON, crosses a parcel whole, as an intent extra does. */
    @Test
    public void aRoundedCoverCrossesAParcel() throws Exception {
        JsonObject cover = firstFeedItem().getAsJsonObject("cover");
        cover.addProperty("corner", 8);
        cover.addProperty("autoPlay", true);
        UniversalImagePOJO image = new Gson().fromJson(cover, UniversalImagePOJO.class);
        UniversalImagePOJO back = throughParcel(image, UniversalImagePOJO.CREATOR);
        assertEquals(8.0, back.corner);
        assertEquals("the stand-in's png cover, set to play", new Gson().toJson(image), new Gson().toJson(back));
    }

    /** A card in the stand-in's feed shape, with its topic and a header card, comes back whole from a parcel. */
    @Test
    public void aHomeCardCrossesAParcelWhole() throws Exception {
        JsonObject json = firstFeedItem();
        JsonObject topic = new JsonObject();
        topic.addProperty("name", "猫咪日常");
        topic.addProperty("targetUri", "jallalix://app/topic?id=1");
        json.add("topic", topic);
        JsonObject header = new JsonObject();
        header.addProperty("type", "banner");
        header.addProperty("data", "{}");
        json.add("card", header);
        json.addProperty("operation", "Picture");
        HomeCardPOJO card = new Gson().fromJson(json, HomeCardPOJO.class);
        HomeCardPOJO back = throughParcel(card, HomeCardPOJO.CREATOR);
        JsonObject sent = new Gson().toJsonTree(card).getAsJsonObject(), read = new Gson().toJsonTree(back).getAsJsonObject();
        read.remove("videoUrls");
        assertEquals(sent.toString(), read.toString());
    }

    /** The first item of the stand-in's feed, as JSON. */
    private static JsonObject firstFeedItem() throws Exception {
        return JsonParser.parseReader(new InputStreamReader(new URL("http://api.videoapp.example/app/v2/index/list").openStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
    }

    /** Writes the object to a parcel and reads it back, as an intent extra goes between screens. */
    private static <T extends Parcelable> T throughParcel(T object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Opens Home; the device's media player knows every clip the stand-in serves: 8 s long. */
    private static HomeActivity openHome() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The feed's pager once the stand-in's first page is in it. */
    private static ViewPager feed(HomeActivity home) throws InterruptedException {
        ViewPager feed = null;
        for (int i = 0; i < 100 && (feed == null || feed.getAdapter() == null || feed.getChildCount() == 0); i++) {
            idle(home);
            feed = home.findViewById(R.id.listContainer);
        }
        return feed;
    }

    /** Runs 100 ms of the main looper while the network threads answer; as on a phone, each video view on screen gets its surface. */
    private static void idle(HomeActivity home) throws InterruptedException {
        giveSurfaces(home.getWindow().getDecorView());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
    }

    private static void giveSurfaces(View view) {
        if (view instanceof ExoVideoView && view.getTag(R.id.player_cloud_view) == null) {
            view.setTag(R.id.player_cloud_view, "surface");
            ((ExoVideoView) view).onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) giveSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }
}
