/*
 * Robolectric tests for the topic detail screen at phone qualifiers, opened straight from its
 * ACTION_VIEW route with a stub backend started for each test. One test checks the topic header,
 * its two videos and the toolbar's back button. The other presses the record button while signed
 * out, while signed in, and on a topic with no videos. It checks which screen starts and the topic
 * id and name that PrefsUtils holds afterwards.
 */
package com.jallalix.video.presentation.search;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.activity.VideoModeListActivity;
import com.jallalix.video.presentation.mine.J2TestApplication;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.search.activity.TopicDetailActivity;
import com.jallalix.video.util.PrefsUtils;
import com.jalmelio.authlib.account.activities.AccountMainActivity;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class, qualifiers = Phone.QUALIFIERS)
public class TopicDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A topic opened by its route shows its header and the videos that joined it; on a phone its back button is whole. */
    @Test
    public void showsTopicAndItsVideos() throws Exception {
        Uri uri = Uri.parse("jallalix://app/activity/detail?url=" + Uri.encode("http://api.videoapp.example/app/v2/topic/detail?id=a2"));
        // Unlike the player routes, this route intent is given to TopicDetailActivity itself
        // instead of going through EmptyActivity.
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        // Waiting for the 2 videos first means the load has finished before the header text is
        // read.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("美食", ((TextView) activity.findViewById(R.id.home_topic_name)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Rect bar = Phone.bounds(toolbar), back = null;
        // The last ImageButton child of the toolbar is taken as the back button. If there is none,
        // back stays null and the assertion fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) back = Phone.bounds(toolbar.getChildAt(i));
        assertTrue(back + " whole in " + bar, back != null && back.height() > 0 && back.top >= bar.top + toolbar.getPaddingTop() && back.bottom <= bar.bottom);
    }

    /** A finger on the record button: signed out, the sign-in screen; signed in, the template list, with the topic kept for the upload, also on a topic with no videos. */
    @Test
    public void recordButtonOpensTemplatesWithTheTopic() throws Exception {
        Uri uri = Uri.parse("jallalix://app/activity/detail?url=" + Uri.encode("http://api.videoapp.example/app/v2/topic/detail?id=a2"));
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        await(() -> list.getAdapter().getItemCount() == 2);
        Phone.tap(activity.findViewById(R.id.activity_record_main));
        // getNextStartedActivity takes each start off the queue, so each assertion sees only the
        // start caused by the tap just before it.
        assertEquals(AccountMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signing in as user 1 through the application changes what the same tap on the same
        // screen opens.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
        Phone.tap(activity.findViewById(R.id.activity_record_main));
        assertEquals(VideoModeListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The tap saves the topic's id and name under these preference keys for the later upload.
        assertEquals("a2", PrefsUtils.getString(activity, "current_activity_actid", null));
        assertEquals("美食", PrefsUtils.getString(activity, "current_activity_name", null));

        // a topic no video has joined yet: its empty state leaves the record button to the finger
        uri = Uri.parse("jallalix://app/activity/detail?url=" + Uri.encode("http://api.videoapp.example/app/v2/topic/detail?id=a4"));
        TopicDetailActivity empty = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().visible().get();
        // The empty-state text sits in the netErrAndLoad view. Waiting until it is shown with that
        // text means the empty topic's load is done.
        TextView state = empty.findViewById(R.id.netErrAndLoad).findViewById(R.id.textView);
        await(() -> state.isShown() && state.getText().toString().equals("暂无内容"));
        Phone.tap(empty.findViewById(R.id.activity_record_main));
        assertEquals(VideoModeListActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        // The keys now hold the second topic's id and name in place of the first topic's.
        assertEquals("a4", PrefsUtils.getString(empty, "current_activity_actid", null));
        assertEquals("萌宠", PrefsUtils.getString(empty, "current_activity_name", null));
    }
}
