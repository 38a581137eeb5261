/*
 * Checks the sticker popup against a stub backend. The popup is hosted in a bare activity, and the
 * test waits until its grid holds the backend's stickers. It then taps the first sticker and
 * expects the selection listener to receive it. It also checks the stub's log for the sticker list
 * request.
 */
package com.cyranor.video.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.R;
import com.cyranor.video.widget.StickerPopup;
import com.jallalix.video.presentation.mine.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import netlib.model.entity.StickerInfo;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickerPopupTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        AppStart.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stickerPanelListsTheBackendsStickersAndHandsOnThePickedOne() throws Exception {
        // A plain FragmentActivity is enough as host; the popup's view is added to its content
        // root below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        final StickerInfo[] picked = new StickerInfo[1];
        StickerPopup popup = new StickerPopup(host);
        // The listener writes into a one-slot array because a lambda cannot assign a local
        // variable.
        popup.setOnStickerSelectedListener((info, position) -> picked[0] = info);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(popup.getView());

        final RecyclerView[] grid = new RecyclerView[1];
        // Waits until the adapter has items, then lays the grid out at 480 by 800 so the first
        // cell's view holder exists and can be clicked.
        TestBackend.await(() -> {
            grid[0] = popup.getView().findViewById(R.id.recycler_view);
            if (grid[0] == null || grid[0].getAdapter() == null || grid[0].getAdapter().getItemCount() == 0) {
                return false;
            }
            grid[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid[0].layout(0, 0, 480, 800);
            return grid[0].findViewHolderForAdapterPosition(0) != null;
        });
        grid[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pasterview).performClick();
        // A non-null value shows that the click reached the listener with a sticker object.
        assertNotNull(picked[0]);
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET api.media-host.example /app/v2/sticker/list 200")));
    }
}
