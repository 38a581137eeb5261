/*
 * Drives Home's bottom tabs through Robolectric against a local StubServer. The first test visits
 * each tab and checks tab titles for size and contrast. It scrolls the templates grid into its
 * second page, checks the sign-in prompts, and presses back twice to exit. The second test signs
 * one account in, checks the me tab's header and works, then signs out and signs a second account
 * in through the sign-in screen. The me tab must then show the second account, and a work opens
 * with its item in the intent. A text search over the view tree and the looper idling set the
 * pace, because replies come from network threads while the main looper is paused.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.account.activities.AccountMainActivity;
import com.jalmelio.authlib.account.view.MxEditTextAccount;
import com.jalmelio.authlib.account.view.MxEditTextPassword;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.search.view.tablayout.TabView;
import com.zaldator.video.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Home's bottom tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTabsTest {

    @Test
    @Config(qualifiers = Phone.QUALIFIERS)
    public void tabsShowCategoriesAskForSignInAndBackTwiceExits() throws Exception {
        StubServer server = StubServer.start(0);
        // The finally block below stops the server even when an assertion fails partway.
        StubServer.pointJvmAtMe(server);
        try {
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = controller.get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            assertTabsReadable(home.findViewById(R.id.video_tablayout));

            home.findViewById(R.id.home_mode_layout).performClick();
            // waitForText gives the categories up to 100 rounds of 100 ms looper time plus 100 ms
            // real sleep each, about 20 s in all.
            assertTrue("the templates tab shows the stand-in's categories", waitForText(home, "旅行"));
            assertTabsReadable(home.findViewById(R.id.mode_tabLayout));
            // the grid scrolls to its end, whose last row stays above the bottom bar, and on to page 2
            RecyclerView grid = home.findViewById(R.id.md_list);
            TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
            // The first page's size is the baseline; only a change from it shows that page 2
            // arrived.
            int firstPage = grid.getAdapter().getItemCount();
            // Each fling reaches the end of the grid. The 2 s idle lets the scroll and the page
            // request run, and the sleep lets the network thread answer. There are at most 10
            // tries.
            for (int i = 0; i < 10 && grid.getAdapter().getItemCount() == firstPage; i++) {
                grid.fling(0, 8000);
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                Thread.sleep(200);
            }
            // Page 2 brings the grid to 12 items in all.
            assertEquals("page 2 follows page 1", 12, grid.getAdapter().getItemCount());
            // One more fling settles the grid at its end with page 2 laid out, so the last item
            // has a view.
            grid.fling(0, 8000);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // findViewByPosition returns null for an item that is not laid out, so the checks
            // below need the grid scrolled fully down.
            View last = grid.getLayoutManager().findViewByPosition(grid.getAdapter().getItemCount() - 1);
            assertTrue("the last row, name and 使用, above the bottom bar",
                    Phone.bounds(last).bottom <= Phone.bounds(home.findViewById(R.id.home_bottom_tab_layout)).top);
            // 使用 reads on its strip over any cover, a white one too
            TextView use = last.findViewById(R.id.mode_item_use);
            // compositeColors lays the strip's background, which may be translucent, over white,
            // the worst cover behind light text. The text must keep a contrast ratio of at least 3
            // against the result.
            assertTrue("使用 readable", Phone.contrast(use.getCurrentTextColor(), ColorUtils.compositeColors(Phone.backgroundBehind(use), Color.WHITE)) >= 3);

            // Starts recorded earlier are cleared, so the next read returns the one started by the
            // message tab.
            shadowOf(home).clearNextStartedActivities();
            home.findViewById(R.id.home_message_layout).performClick();
            Intent login = shadowOf(home).getNextStartedActivity();
            assertEquals(AccountMainActivity.class.getName(), login.getComponent().getClassName());
            // the sign-in screen covers home, which is stopped with its fragments, then comes back
            controller.pause().stop().restart().resume();
            assertEquals(Lifecycle.State.RESUMED, home.getLifecycle().getCurrentState());
            home.findViewById(R.id.home_user_layout).performClick();
            assertEquals(AccountMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

            // One ACTION_DOWN event serves both presses.
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // The first press only shows the toast; Home keeps running.
            assertFalse(home.isFinishing());
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // The second press finishes Home.
            assertTrue(home.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** At a phone's size the me tab shows the works grid under the header; after a sign-out and another account's sign-in it shows that account's name, ID and works. */
    @Test
    @Config(qualifiers = Phone.QUALIFIERS)
    public void meTabFollowsTheNextAccount() throws Exception {
        // Unlike the first test, this one starts its server through TestBackend, which the sign-in
        // below also uses.
        StubServer server = TestBackend.start();
        try {
            TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            home.findViewById(R.id.home_user_layout).performClick();
            ShadowLooper.idleMainLooper();
            // The same name view is read again after the account switch, so the me tab must update
            // this view in place, not a new copy.
            TextView name = home.findViewById(R.id.mode_user_name);
            assertEquals("小明", name.getText().toString());
            RecyclerView works = home.findViewById(R.id.product_listContainer);
            // Waits until both works are in the adapter and both have views in the list, so sizes
            // and clicks act on laid-out rows.
            TestBackend.await(() -> works.getAdapter().getItemCount() == 2 && works.getChildCount() == 2);
            assertEquals(128, home.findViewById(R.id.mode_user_avater).getHeight());
            // The works grid has a height and starts above y = 1280, so at least part of it shows
            // under the header.
            assertTrue(works.getHeight() > 0 && Phone.bounds(works).top < 1280);
            assertTrue(Phone.contrast(name) >= 3 && Phone.contrast(home.findViewById(R.id.mode_user_id)) >= 3);

            AuthFacade.logout(home);
            ShadowLooper.idleMainLooper();
            home.findViewById(R.id.home_user_layout).performClick();
            // The sign-in screen is built from the intent that the me tab's click started.
            AccountMainActivity signIn = Robolectric.buildActivity(AccountMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ((MxEditTextAccount) signIn.findViewById(R.id.account_phone)).setText("13800000002");
            ((MxEditTextPassword) signIn.findViewById(R.id.account_password)).setText("password2");
            signIn.findViewById(R.id.btn_login).performClick();
            // The sign-in screen finishes once the second account's login succeeds.
            TestBackend.await(signIn::isFinishing);

            home.findViewById(R.id.home_user_layout).performClick();
            assertEquals("阿紫", name.getText().toString());
            // The ID line reads ID: followed by the account's number, here 2.
            assertEquals("ID:2", ((TextView) home.findViewById(R.id.mode_user_id)).getText().toString());
            RecyclerView grid = home.findViewById(R.id.product_listContainer);
            TestBackend.await(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
            grid.getChildAt(0).performClick();
            // The first grid cell may hold either of the account's two works, ids 101 or 105, so
            // the test accepts either one in the mine_content extra.
            assertTrue(((VideoMainItem) shadowOf(home).getNextStartedActivity().getParcelableExtra("mine_content")).id.matches("101|105"));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns true as soon as some TextView's whole text equals the given text, checking once per
     * 100 ms of looper time plus 100 ms of real sleep. It returns false after 100 rounds.
     */
    private static boolean waitForText(HomeActivity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (contains(activity.getWindow().getDecorView(), text)) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        // An exact match, not a substring match, and hidden views count too, since visibility is
        // not checked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Each tab title of the project's TabLayout is at least 12 sp and readable on what lies behind it. */
    private static void assertTabsReadable(ViewGroup tabs) {
        // The tab views sit in the layout's first child; the loop below casts each one to TabView.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertTrue(strip.getChildCount() > 0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView title = ((TabView) strip.getChildAt(i)).getTextView();
            // getTextSize is in pixels, so 12 sp is scaled by scaledDensity: at a scaledDensity of
            // 2 the title must be at least 24 px.
            assertTrue(title.getText() + " at 12 sp or more", title.getTextSize() >= 12 * title.getResources().getDisplayMetrics().scaledDensity);
            assertTrue(title.getText() + " readable", Phone.contrast(title) >= 3);
        }
    }
}
