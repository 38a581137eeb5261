package com.jallalix.video.presentation.message;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class DialogActivityTest {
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

    /** A dialog shows the other side's name and history; a sent text shows at once and reaches the server. */
    @Test
    public void showsHistoryAndSendsText() throws Exception {
        DialogActivity activity = openDialogWithUser2();
        RecyclerView list = activity.findViewById(R.id.listContainer);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("阿紫", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.dialogInput)).setText("明天见");
        activity.findViewById(R.id.dialogSend).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        await(() -> server.log().stream().anyMatch(l -> l.startsWith("POST") && l.contains("/user.php") && l.endsWith("200")));

        // the reply is in the history the next time the dialog opens
        DialogActivity again = openDialogWithUser2();
        RecyclerView list2 = again.findViewById(R.id.listContainer);
        await(() -> list2.getAdapter().getItemCount() == 3);
    }

    /** An older page that fails to load leaves the list ready to load it again. */
    @Test
    public void aFailedOlderPageCanBeLoadedAgain() throws Exception {
        DialogActivity activity = openDialogWithUser2();
        RecyclerView list = activity.findViewById(R.id.listContainer);
        await(() -> list.getAdapter().getItemCount() == 2);
        DialogListFragment dialog = (DialogListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ReflectionHelpers.setField(dialog, "prevUrl", "http://api.videoapp.example/app/v2/message/dialog/gone");
        dialog.loadPreviousPage();
        await(() -> server.log().contains("GET api.videoapp.example /app/v2/message/dialog/gone 404"));
        await(() -> !(Boolean) ReflectionHelpers.getField(dialog, "loading"));
    }

    private static DialogActivity openDialogWithUser2() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("url", "http://api.videoapp.example/app/v2/message/dialog?uid=2");
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }
}
