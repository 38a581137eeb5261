/*
 * Robolectric tests of the interaction-message list screen. It is opened from an ACTION_VIEW deep
 * link whose query carries the type, unread counts and the encoded list url. The shared
 * MessageCounter is cleared before and after each test, because other tests fill it. One test
 * seeds a praise push, opens with unreadManual=1, then checks the title, the row, the read request
 * and the emptied counter. The other opens a link with unreadCount=0 and no unreadManual.
 */
package com.jallalix.video.presentation.message;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.presentation.message.activities.MessageDetailActivity;
import com.jallalix.video.presentation.mine.J2TestApplication;
import com.jallalix.video.presentation.mine.TestBackend;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class MessageDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared first so pushes left by earlier tests in the same process can't keep hasUnread
        // true.
        MessageCounter.getInstance().clear();
        server = TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
        MessageCounter.getInstance().clear();
    }

    /** The likes list opened from the message tab's counter (which sends only unreadManual) shows the likes, marks them read and clears the counter. */
    @Test
    public void likesListShowsAndMarksRead() throws Exception {
        // One unread praise, so the final assertFalse shows that opening the list cleared it.
        MessageCounter.getInstance().addMessage("praise");
        // The inner url is encoded so its "?" and "=" stay inside the url parameter rather than
        // splitting the outer query.
        Uri uri = Uri.parse("jallalix://app/social/interact?type=praise&unreadManual=1&url="
                + Uri.encode("http://api.videoapp.example/app/v2/message/list?type=praise"));
        ActivityController<MessageDetailActivity> controller = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup();
        MessageDetailActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.mainView);
        // The adapter is null-checked because the list may have none until the first reply.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind child views; without
        // it getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("赞", ((TextView) activity.findViewById(R.id.tool_bar_title)).getText().toString());
        // The row's title is the seeded user's nickname with a leading "@".
        assertEquals("@阿紫", ((TextView) list.getChildAt(0).findViewById(R.id.message_main_prise_item_title)).getText().toString());
        // The read mark is a separate request, awaited until it shows in the log.
        await(() -> server.log().stream().anyMatch(l -> l.contains("/app/v2/message/read")));
        assertFalse(MessageCounter.getInstance().hasUnread());
    }

    /** A link with no unread messages and no manual count (as the server sends when all is read) opens the list. */
    @Test
    public void linkWithoutUnreadCountsOpens() throws Exception {
        Uri uri = Uri.parse("jallalix://app/social/interact?type=comment&unreadCount=0&url="
                + Uri.encode("http://api.videoapp.example/app/v2/message/list?type=comment"));
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The title is checked straight after setup, with no await for any reply.
        assertEquals("评论", ((TextView) activity.findViewById(R.id.tool_bar_title)).getText().toString());
    }
}
