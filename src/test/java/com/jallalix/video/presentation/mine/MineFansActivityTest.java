/*
 * Robolectric test of a user's fans list, signed in as seed user 1 and viewing user 1's fans. It
 * lays the list out, finds one fan's row by nickname and taps its follow button. It then waits for
 * the button's label to change and for a 200 follow request in the server log.
 */
package com.jallalix.video.presentation.mine;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.presentation.mine.activities.MineFansActivity;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class MineFansActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user's fans list shows each fan; following one back from the row reaches the server and turns the button. */
    @Test
    public void fansListAndFollowBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineFansActivity.class)
                .putExtra("url", "http://api.videoapp.example/app/v2/user/list/fans?uid=1")
                .putExtra("type", "FansList").putExtra("name", "小明");
        MineFansActivity activity = Robolectric.buildActivity(MineFansActivity.class, intent).setup().get();
        // The expected title is the name extra followed by a fixed suffix.
        assertEquals("小明的粉丝", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.listContainer);
        // User 1 has two seeded fans.
        await(() -> list.getAdapter().getItemCount() == 2);
        // The layout pass creates the child rows that the loop below searches.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // user 3 follows user 1, who does not follow back
        TextView follow = null;
        // Rows are matched by nickname rather than by position; if no row matches, follow stays
        // null and the next assertion throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Leo".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.itemNickName)).getText())) {
                follow = list.getChildAt(i).findViewById(R.id.itemFollow);
            }
        }
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The lambda needs an effectively final variable, and follow is reassigned in the loop.
        TextView button = follow;
        // The label changes only after the reply, so it is awaited.
        await(() -> "已关注".contentEquals(button.getText()));
        // The trailing space after "follow" matches that path exactly in the "METHOD host path
        // status" log line, excluding longer paths that start with it.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/app/v2/user/follow ") && l.endsWith("200")));
    }
}
