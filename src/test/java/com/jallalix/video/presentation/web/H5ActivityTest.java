/*
 * Robolectric tests for the in-app web page screen and its JavaScript bridge. Before each test the
 * user is signed out and the page is opened through the html route via EmptyActivity. The bridge
 * the WebView registered as "app" is then taken from the shadow. The tests call bridge methods as
 * the page's script would, then check the started screens, the toasts and the last URL loaded into
 * the WebView. That last URL is how the bridge answers the page.
 */
package com.jallalix.video.presentation.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jallalix.video.presentation.entry.EmptyActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.play.TestApp;
import com.jallalix.video.presentation.web.activity.H5Activity;
import com.jallalix.video.presentation.web.bridge.JsBridge;
import com.zaldator.video.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class H5ActivityTest {
    private static final String PAGE = "http://web.videoapp.example/share?id=101";
    /**
     * One stub backend serves the whole class, while page, web and bridge are rebuilt before each
     * test.
     */
    private static StubServer server;
    private H5Activity page;
    private WebView web;
    private JsBridge bridge;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openThePageThroughTheHtmlRoute() {
        // Each test starts signed out, whatever an earlier test did.
        TestBackend.signOut(RuntimeEnvironment.getApplication());
        Uri route = Uri.parse("jallalix://app/html?url=" + Uri.encode(PAGE));
        Robolectric.buildActivity(EmptyActivity.class, new Intent(Intent.ACTION_VIEW, route)).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        page = Robolectric.buildActivity(H5Activity.class, started).setup().get();
        web = page.findViewById(R.id.webview);
        // The bridge is fetched under the name the page's scripts use and cast to JsBridge so that
        // its methods can be called directly.
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("app");
    }

    @Test
    public void thePageIsLoadedAndItsBridgeShowsToastsNavigatesSharesAndSignsIn() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        bridge.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        bridge.navigation("jallalix://app/play?url=" + Uri.encode("http://api.videoapp.example/app/v2/product/play?id=101"));
        assertTrue(shadowOf(page).getNextStartedActivity().getComponent().getClassName().endsWith("VideoPlayerActivity"));

        bridge.shareByWeb("{\"title\":\"日落\",\"desc\":\"海边\",\"url\":\"" + PAGE + "\",\"image\":\"\"}");
        assertTrue(shadowOf(page).getNextStartedActivity().getComponent().getClassName().endsWith("TmShareActivity"));

        bridge.login("onLogin");
        // Sign-in is started for a result. Feeding back result code 1002 with no data makes the
        // page receive an updateToken() call through a javascript: load.
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(login.getComponent().getClassName().endsWith("AccountMainActivity"));
        shadowOf(page).receiveResult(login, 1002, null);
        assertEquals("javascript:updateToken()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPickedPictureReachesThePageAsBase64() throws Exception {
        bridge.startPhotoAlbumActivity();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("picked", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(picture.getPath()));
        // The picked file comes back the way the picker returns it, as a path list under
        // "outputList". The page is then told through a fileupload() load, which the test waits
        // for.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", picked));
        TestBackend.await(() -> "javascript:fileupload()".equals(shadowOf(web).getLastLoadedUrl()));
        // The bytes 1, 2, 3 encode in Base64 as AQID; trim removes any line break the encoder
        // adds.
        assertEquals("AQID", bridge.getContentfromwebview().trim());
    }

    @Test
    public void alipayOrderEndsUnpaidAndIsCheckedWithTheServer() throws Exception {
        bridge.payAli("{\"type\":\"vip\",\"name\":\"月卡\",\"phone\":\"13800000001\",\"channel\":1}");
        // The test waits for the order detail request, then expects the order create request in
        // the log as well. The page's last callback is onResp with 6001.
        TestBackend.await(() -> server.log().stream().anyMatch(l -> l.contains("/webapp/order/detail 200")));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/webapp/order/create 200")));
        assertEquals("javascript:onResp(6001)", shadowOf(web).getLastLoadedUrl());
    }
}
