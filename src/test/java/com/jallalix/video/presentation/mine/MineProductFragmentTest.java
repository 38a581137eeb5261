/*
 * Robolectric test of the works tab. It adds MineProductFragment for the given list url to a plain
 * BaseActivity and waits for the two seeded videos of user 1. It then lays out the grid,
 * long-presses the first video and confirms the dialog. It waits until the grid holds one item and
 * checks the log for a delete request answered 200.
 */
package com.jallalix.video.presentation.mine;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.presentation.mine.fragment.MineProductFragment;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class MineProductFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Works are listed for the signed-in user, seed user 1.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The works tab lists one's own videos; a long press and the confirm delete one on the server and from the grid. */
    @Test
    public void listsAndDeletesOwnWorks() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                MineProductFragment.newInstance("http://api.videoapp.example/app/v2/product/new/list")).commitNow();
        RecyclerView grid = host.findViewById(R.id.product_listContainer);
        // Two seeded works; awaited since the list loads asynchronously.
        await(() -> grid.getAdapter().getItemCount() == 2);
        // The layout pass creates the child views that getChildAt needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The long press opens a confirm dialog; the next line presses its positive button.
        grid.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid drops from 2 items to 1 once the delete is handled.
        await(() -> grid.getAdapter().getItemCount() == 1);
        // Besides the smaller grid, the log must hold a delete request answered 200.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/app/v2/product/delete") && l.endsWith("200")));
    }
}
