/*
 * Walks the share board from the player page to its targets, using TestBackend's stub server under
 * TestApp. A video item read from the stub's index list is marked as still uploading and opened in
 * PlayerDetailActivity. Its share button starts TmShareActivity, whose six-item grid is then
 * clicked position by position. The clicks check the bundles recorded in Tencent.shared, the
 * result toasts, a missing-app toast, and a video saved into the save dir.
 */
package com.library.auth.ui;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.misc.share.TmShareActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.play.TestApp;
import com.jallalix.video.presentation.play.activities.PlayerDetailActivity;
import com.tencent.tauth.Tencent;
import com.zaldator.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShareBoardTest {

    /** The board as the swipe player opens it for one's own work still uploading (status -1): each button reaches its target. */
    @Test
    public void eachButtonOfTheBoardSharesOrSavesTheVideo() throws Exception {
        // The server starts inside the test rather than in setUp, so it is stopped in the finally
        // block below.
        StubServer server = TestBackend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            TestBackend.bindDownloadService(app);
            // The first element of data.list is read as a VideoMainItem, so every expected value
            // below comes from what the stub serves.
            VideoMainItem item = new Gson().fromJson(JsonParser.parseReader(new InputStreamReader(new URL("http://api.videoapp.example/app/v2/index/list")
                    .openStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list").get(0), VideoMainItem.class);
            // A work still uploading, as the works grid hands it to the player: its page shows 分享 (published ones save at once).
            item.status = -1;
            PlayerDetailActivity player = Robolectric.buildActivity(PlayerDetailActivity.class, new Intent(app, PlayerDetailActivity.class)
                    .putExtra("mine_content", item).putExtra("from_mine", true)).setup().get();
            ViewPager pager = player.findViewById(R.id.mainView);
            // Child 0 of the pager is the page on show; its share button starts the board for
            // result.
            pager.getChildAt(0).findViewById(R.id.share_main).performClick();
            Intent share = shadowOf(player).getNextStartedActivityForResult().intent;
            assertEquals(TmShareActivity.class.getName(), share.getComponent().getClassName());
            ActivityController<TmShareActivity> controller = Robolectric.buildActivity(TmShareActivity.class, share).setup();
            GridView grid = controller.get().findViewById(R.id.t_sharegridview);
            assertEquals("QQ, Weibo, WeChat, QZone, moments, save", 6, grid.getAdapter().getCount());

            // A null view is passed to performItemClick; positions 0 to 5 follow the order named
            // in the count message above.
            grid.performItemClick(null, 0, 0);
            Bundle qq = Tencent.shared.get(0);
            assertEquals(item.author.nickname, qq.getString("title"));
            assertEquals(item.desc, qq.getString("summary"));
            assertEquals(item.share.url, qq.getString("targetUrl"));
            assertEquals(item.cover.url, qq.getString("imageUrl"));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            grid.performItemClick(null, 3, 3);
            // The image share at position 3 records a second bundle whose imageUrl is a list led
            // by the cover URL.
            assertEquals(item.cover.url, Tencent.shared.get(1).getStringArrayList("imageUrl").get(0));
            // With the title cleared, the first target refuses, and its error text follows 分享失败:
            // in the toast.
            controller.get().shareData.setTitle("");
            grid.performItemClick(null, 0, 0);
            assertEquals("QQ refuses a share without a title", "分享失败:title and targetUrl are required", ShadowToast.getTextOfLatestToast());

            grid.performItemClick(null, 1, 1);
            // This share is delivered off the test thread, so it is awaited. The shared text is
            // the description, a newline and the share URL.
            await(() -> !com.sina.weibo.sdk.share.b.shared.isEmpty());
            assertEquals(item.desc + "\n" + item.share.url, com.sina.weibo.sdk.share.b.shared.get(0).a.g);
            // The toast is reset first so that the earlier 分享成功 cannot satisfy the next check.
            ShadowToast.reset();
            // Passing the activity's next started intent back through newIntent delivers the share
            // result, which shows the success toast.
            controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

            grid.performItemClick(null, 2, 2);
            assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());

            grid.performItemClick(null, 5, 5);
            // The saved name is the date in yyyy-MM-dd form, the item id and ..mp4 inside
            // video_cache; for id 42 it is the formatted date followed by 42..mp4.
            File saved = new File(BaseShareActivity.getSaveDir() + "/video_cache", new java.text.SimpleDateFormat("yyyy-MM-dd")
                    .format(new java.util.Date()) + item.id + "..mp4");
            await(() -> saved.length() > 0 && "开始下载....".equals(ShadowToast.getTextOfLatestToast()));
            // The status is matched by the prefix 20, so statuses such as 200 or 206 both count.
            assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.startsWith("GET api.videoapp.example /media/video-" + item.id + ".mp4 20")));
        } finally {
            server.stop();
        }
    }
}
