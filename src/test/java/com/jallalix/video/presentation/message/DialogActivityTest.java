/*
 * Robolectric tests of the one-to-one dialog screen, run against the local server that TestBackend
 * starts for each test, signed in as seed user 1. Each test opens a dialog with user 2 through the
 * "url" extra. Because replies land on other threads, each test waits with await and then checks
 * the list adapter's row count and the server's request log. The tests cover a sent text showing
 * at once and being stored, an older page that fails with 404 and leaves the loading flag cleared,
 * and older pages appended after the rows already shown.
 */
package com.jallalix.video.presentation.message;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.presentation.message.activities.DialogActivity;
import com.jallalix.video.presentation.message.main.DialogListFragment;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class DialogActivityTest {
    /**
     * Started in setUp and stopped in tearDown; its log() lines are read by the assertions, for
     * example "GET api.videoapp.example /app/v2/message/dialog/gone 404", which ends in the status
     * code.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The dialog requests need a signed-in session, so every test starts as seed user 1.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A dialog shows the other side's name and history; a sent text shows at once and reaches the server. */
    @Test
    public void showsHistoryAndSendsText() throws Exception {
        DialogActivity activity = openDialogWithUser2();
        RecyclerView list = activity.findViewById(R.id.listContainer);
        // Two rows are the seeded history with user 2; the count is awaited because the history
        // arrives asynchronously.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("阿紫", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.dialogInput)).setText("明天见");
        activity.findViewById(R.id.dialogSend).performClick();
        // The count is checked without await, so the sent text must be added as a row before any
        // reply; only the POST that follows is awaited.
        assertEquals(3, list.getAdapter().getItemCount());
        // The text counts as delivered only when a POST to user.php is logged with status 200.
        await(() -> server.log().stream().anyMatch(l -> l.startsWith("POST") && l.contains("/user.php") && l.endsWith("200")));

        // the reply is in the history the next time the dialog opens
        DialogActivity again = openDialogWithUser2();
        RecyclerView list2 = again.findViewById(R.id.listContainer);
        // Three rows: the two seeded messages plus the one just sent, read back from the server.
        await(() -> list2.getAdapter().getItemCount() == 3);
    }

    /** An older page that fails to load leaves the list ready to load it again. */
    @Test
    public void aFailedOlderPageCanBeLoadedAgain() throws Exception {
        DialogActivity activity = openDialogWithUser2();
        RecyclerView list = activity.findViewById(R.id.listContainer);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The dialog list is taken as the activity's first fragment; the cast fails if another
        // fragment comes first.
        DialogListFragment dialog = (DialogListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // prevUrl is private, so it is overwritten by reflection with a path the server answers
        // with 404, which forces the next older-page load to fail.
        ReflectionHelpers.setField(dialog, "prevUrl", "http://api.videoapp.example/app/v2/message/dialog/gone");
        dialog.loadPreviousPage();
        await(() -> server.log().contains("GET api.videoapp.example /app/v2/message/dialog/gone 404"));
        // The test passes only once the private loading flag is back to false after the 404 has
        // been logged.
        await(() -> !(Boolean) ReflectionHelpers.getField(dialog, "loading"));
    }

    /** Older pages, loaded as the list is scrolled to its oldest row, go in after the rows already shown. */
    @Test
    public void olderPagesGoInAfterTheShownRows() throws Exception {
        DialogActivity activity = openDialogWithUser2();
        RecyclerView list = activity.findViewById(R.id.listContainer);
        await(() -> list.getAdapter().getItemCount() == 2);
        EditText input = activity.findViewById(R.id.dialogInput);
        // Forty sends on top of the two seeded messages give the 42 messages the paging below
        // relies on.
        for (int i = 0; i < 40; i++) {
            input.setText("消息" + i);
            activity.findViewById(R.id.dialogSend).performClick();
        }
        // All 40 POSTs must be answered 200 before reopening; otherwise the new dialog could read
        // a shorter history.
        await(() -> server.log().stream().filter(l -> l.startsWith("POST") && l.contains("/user.php") && l.endsWith("200")).count() == 40);

        // 42 messages: pages of 20, 20 and 2, newest first
        DialogActivity again = openDialogWithUser2();
        RecyclerView list2 = again.findViewById(R.id.listContainer);
        // The first page holds 20 rows, the newest ones.
        await(() -> list2.getAdapter().getItemCount() >= 20);
        List<Integer> inserts = new ArrayList<>();
        // The observer is registered after the first page is shown, so it records only the start
        // position of each older page that is inserted.
        list2.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserts.add(positionStart);
            }
        });
        // Each pass keeps scrolling to the last row until one more insert is recorded; loaded is
        // an effectively final copy of page for the lambda.
        for (int page = 1; page <= 2; page++) {
            int loaded = page;
            await(() -> {
                list2.scrollToPosition(list2.getAdapter().getItemCount() - 1);
                return inserts.size() == loaded;
            });
        }
        // Running the looper dry first means a third insert, if one were pending, would fail the
        // exact list check below.
        shadowOf(Looper.getMainLooper()).idle();
        // Page two goes in at position 20, after the first 20 rows, and page three at 40, after 20
        // + 20 rows; 20 + 20 + 2 gives 42.
        assertEquals(List.of(20, 40), inserts);
        assertEquals(42, list2.getAdapter().getItemCount());
    }

    private static DialogActivity openDialogWithUser2() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("url", "http://api.videoapp.example/app/v2/message/dialog?uid=2");
        // setup() drives the activity through create, start and resume, so its views and first
        // request exist on return.
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }
}
