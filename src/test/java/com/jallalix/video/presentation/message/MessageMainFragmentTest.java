/*
 * Robolectric test of the message tab fragment, added with commitNow to a plain BaseActivity. It
 * waits for the seeded dialog, then reads the praise and fans counters in the header. It pushes a
 * praise through MessageCounter and clicks the praise counter. The click must start
 * MessageDetailActivity with the shown count as unreadManual and hide the counter.
 */
package com.jallalix.video.presentation.message;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.presentation.message.activities.MessageDetailActivity;
import com.jallalix.video.presentation.message.main.MessageMainFragment;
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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class MessageMainFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The counter is a process-wide singleton, so it is cleared before the fragment reads it.
        MessageCounter.getInstance().clear();
        server = TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
        MessageCounter.getInstance().clear();
    }

    /** The message tab shows the unread counters and the dialogs; a push moves a counter; a counter opens its list. */
    @Test
    public void countersDialogsAndPushes() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MessageMainFragment fragment = new MessageMainFragment();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View praise = host.findViewById(R.id.message_main_header_praise);
        TextView praiseCount = praise.findViewById(R.id.message_main_header_item_count);
        RecyclerView dialogs = host.findViewById(R.id.mainView);
        // Once the one seeded dialog is listed, the praise counter is expected to show the
        // server's count of 1.
        await(() -> dialogs.getAdapter().getItemCount() == 1);
        assertEquals("1", praiseCount.getText().toString());
        // A counter with nothing unread is hidden, not shown as "0".
        assertEquals(View.GONE, host.findViewById(R.id.message_main_header_fans).findViewById(R.id.message_main_header_item_count).getVisibility());

        MessageCounter.getInstance().addMessage("praise");
        // Checked with no await: the push must move the counter from 1 to 2 synchronously on the
        // main thread.
        assertEquals("2", praiseCount.getText().toString());

        praise.performClick();
        // Robolectric records the started intent instead of launching it, so its component and
        // data can be checked.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        // unreadManual carries the count shown at click time, the same parameter the detail screen
        // test sends.
        assertEquals("2", opened.getData().getQueryParameter("unreadManual"));
        assertEquals(View.GONE, praiseCount.getVisibility());
    }
}
