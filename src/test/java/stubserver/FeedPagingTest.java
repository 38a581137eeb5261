/*
 * Reads the home feed through the app's own RetrofitClient while the JVM's proxy points at a local
 * StubServer. It follows each page's meta.next to the end, collecting video ids and the last topic
 * link seen, then fetches that topic and checks its header, and finally puts the saved proxy ports
 * back.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.netlib.api.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** The home feed as the app's own client reads it from the stand-in: pages by meta.next (location JSON appended), topic headers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedPagingTest {

    /**
     * toBlocking().single() waits for the request and fails the test unless exactly one parsed
     * page arrives.
     */
    private static VideoMainListPOJO get(String url) {
        return RetrofitClient.getInstance().getJson(url, VideoMainListPOJO.class).toBlocking().single();
    }

    @Test
    public void feedPagesByMetaNextToItsEndAndATopicOpensWithItsHeader() {
        // Read before pointJvmAtMe so the proxy ports in force before this test can be restored at
        // the end.
        String[] ports = {System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort")};
        StubServer server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        AuthManager.getInstance(RuntimeEnvironment.getApplication());
        Set<String> ids = new HashSet<>();
        String topicUri = null;
        long total = 0;
        int pages = 0;
        // pages counts every fetched page, so a feed that fits on one page fails the check below.
        for (String url = "http://api.host.example/app/v2/index/list"; !TextUtils.isEmpty(url); pages++) {
            VideoMainListPOJO page = get(url);
            for (VideoMainItem item : page.list) {
                // HashSet.add returns false for an id already seen on an earlier page, failing
                // with this message.
                assertTrue("each video once", ids.add(item.id));
                assertNotNull(item.author);
                // Only the last non-empty targetUri across all pages is kept for the topic check.
                if (item.act != null && !TextUtils.isEmpty(item.act.targetUri)) topicUri = item.act.targetUri;
            }
            // Overwritten on each page, so the last page's meta.total is what the id count must
            // match; for example, 25 distinct ids over 3 pages need total 25.
            total = page.meta.total;
            // later pages as StaggeredMainView and FollowMainView ask for them: with the location JSON
            url = TextUtils.isEmpty(page.meta.next) ? null : page.meta.next + "&location=" + LocationHelper.buildLocationJson();
        }
        assertTrue(pages > 1);
        assertEquals(total, ids.size());

        // The topic's list address is the target URI's "url" query parameter, not the URI itself.
        VideoMainListPOJO topic = get(Uri.parse(topicUri).getQueryParameter("url"));
        assertTrue(topic.header.act_no > 0);
        // The header's pro_num must equal the number of items on this one page.
        assertEquals(topic.header.pro_num, topic.list.size());
        server.stop();
        // Other test classes may keep a stand-in of their own for the whole run: point back at it.
        if (ports[0] != null) System.setProperty("http.proxyPort", ports[0]);
        if (ports[1] != null) System.setProperty("https.proxyPort", ports[1]);
    }
}
