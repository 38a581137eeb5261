/*
 * Robolectric test of another user's home page, with the device configuration from
 * Phone.QUALIFIERS. It waits for user 2's profile, then measures views with Phone.bounds to check
 * that the nickname sits below the cover with enough contrast. It also checks that the toolbar's
 * back button lies within the toolbar below its top padding. Finally it checks the server's two
 * tabs and that the fans count starts MineFansActivity for the fans list.
 */
package com.jallalix.video.presentation.mine;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.presentation.mine.activities.MineFansActivity;
import com.jallalix.video.presentation.mine.activities.MineHomeActivity;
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
public class MineHomeActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Signed in as user 1, so the page viewed below, for uid 2, belongs to another user.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Another user's page shows the profile and the server's tabs; the fans count opens that user's fans list. On a phone
     * the nickname is below the cover and the toolbar's back button is whole below the status bar.
     */
    @Test
    public void profileTabsAndFans() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineHomeActivity.class)
                .putExtra("url", "http://api.videoapp.example/app/v2/user/detail?uid=2");
        MineHomeActivity activity = Robolectric.buildActivity(MineHomeActivity.class, intent).setup().get();
        TextView nickname = activity.findViewById(R.id.mineHomeHeaderNickname);
        // The nickname is filled only when the detail reply arrives.
        await(() -> "阿紫".equals(nickname.getText().toString()));
        // The fans count is the seeded value for user 2.
        assertEquals("2", ((TextView) activity.findViewById(R.id.mineFansCount)).getText().toString());
        // Idling runs pending layout passes so the bounds below are final.
        shadowOf(Looper.getMainLooper()).idle();
        Rect cover = Phone.bounds(activity.findViewById(R.id.mineHomeHeaderCover)), name = Phone.bounds(nickname);
        // Both heights must be positive, so a view collapsed to zero can't pass; name.top ≥
        // cover.bottom means below, and a contrast of at least 3 is required.
        assertTrue(name + " below " + cover, cover.height() > 0 && name.height() > 0 && name.top >= cover.bottom && Phone.contrast(nickname) >= 3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Rect bar = Phone.bounds(toolbar), back = null;
        // The back button is taken to be the toolbar's ImageButton child; with none, back stays
        // null and the next assertion fails with its message.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) back = Phone.bounds(toolbar.getChildAt(i));
        // top ≥ bar.top + paddingTop keeps the button clear of the padding at the toolbar's top,
        // and bottom ≤ bar.bottom keeps it whole.
        assertTrue(back + " whole in " + bar, back != null && back.height() > 0 && back.top >= bar.top + toolbar.getPaddingTop() && back.bottom <= bar.bottom);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The server sends two tabs; the title of the second, at index 1, is checked.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("喜欢", pager.getAdapter().getPageTitle(1).toString());

        activity.findViewById(R.id.mineFans).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineFansActivity.class.getName(), fans.getComponent().getClassName());
        // The same "FansList" type that MineFansActivityTest passes.
        assertEquals("FansList", fans.getStringExtra("type"));
    }
}
