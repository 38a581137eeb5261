/*
 * Robolectric tests for the search screen and its parts. The first test covers the search flow,
 * with its tabs and history, against a stub backend started for each test. Two tests set up the
 * app's own TabLayout with bare pagers, and one checks the rounded cover drawing of
 * UniversalImageView. pages builds a minimal PagerAdapter from titles, and findFragment picks a
 * fragment of a given type out of the activity's fragment manager.
 */
package com.jallalix.video.presentation.search;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.common.view.image.UniversalImageView;
import com.jallalix.video.presentation.mine.J2TestApplication;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.search.activity.SearchActivity;
import com.jallalix.video.presentation.search.fragment.SearchHuatiFragment;
import com.jallalix.video.presentation.search.view.tablayout.TabLayout;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class SearchActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A search fills the topic and user tabs and is kept in the history, newest first and once only. */
    @Test
    public void searchesTabsAndKeepsHistory() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.searchInput);
        // Three searches, the last repeating the first. A history kept newest first without
        // repeats ends as food, then sunset.
        for (String keyword : new String[]{"food", "sunset", "food"}) {
            input.setText(keyword);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchResult).getVisibility());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("话题", pager.getAdapter().getPageTitle(1).toString());
        // The topic results live in their own fragment, so their list is reached through that
        // fragment's view.
        RecyclerView topics = findFragment(activity, SearchHuatiFragment.class).getView().findViewById(R.id.listContainer);
        await(() -> topics.getAdapter().getItemCount() == 1);
        // The navBar's first child holds one view per tab, so clicking child 2 should move the
        // pager to page 2.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navBar)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // A second, fresh activity still lists the history, so the history outlives the first
        // activity. Two entries confirm that the repeated keyword was stored once.
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = next.findViewById(R.id.searchHistoryList);
        assertEquals(2, history.getAdapter().getCount());
        // Clicking entry 0, the newest, fills the input with its keyword and hides the history
        // panel.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        assertEquals("food", ((EditText) next.findViewById(R.id.searchInput)).getText().toString());
        assertEquals(View.GONE, next.findViewById(R.id.searchHistory).getVisibility());
    }

    /** A fixed tab bar set up with a pager that has no pages yet shows no tabs. */
    @Test
    public void aFixedTabBarTakesAPagerWithNoPages() {
        TabLayout tabs = new TabLayout(RuntimeEnvironment.getApplication());
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(pages());
        tabs.setupWithViewPager(pager);
        // pages() with no titles reports a count of 0, so the tab strip, child 0 of the bar, must
        // come out empty.
        assertEquals(0, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
    }

    /** Set up again with fewer pages and then with more, each tab still opens its own page. */
    @Test
    public void tabsSetUpAgainOpenTheirOwnPages() {
        TabLayout tabs = new TabLayout(RuntimeEnvironment.getApplication());
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        // The adapters have 3, 1 and then 3 pages. The strip ends with 3 tabs, not 7, so each
        // setup replaces the earlier tabs.
        for (PagerAdapter adapter : new PagerAdapter[]{pages("视频", "话题", "用户"), pages("视频"), pages("视频", "话题", "用户")}) {
            pager.setAdapter(adapter);
            tabs.setupWithViewPager(pager);
        }
        ViewGroup bar = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, bar.getChildCount());
        bar.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Minimal adapter that supplies only a count, titles and an identity check; it never creates
     * page views.
     */
    private static PagerAdapter pages(String... titles) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
    }

    private static <T extends Fragment> T findFragment(SearchActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // If no fragment of the type is found, the test fails with the type's simple class name as
        // the message.
        throw new AssertionError(type.getSimpleName());
    }

    /** A topic's cover is drawn with the corner radius that its item sets, its corners left clear. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRoundedCoverLeavesItsCornersClear() {
        // NATIVE graphics mode makes Robolectric rasterize the draw, so the pixels read back below
        // are real.
        UniversalImageView cover = new UniversalImageView(RuntimeEnvironment.getApplication(), null);
        cover.setCornersRadius(20);
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        cover.setImageBitmap(red);
        cover.layout(0, 0, 100, 100);
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(shot));
        // Pixel (0, 0) is about 28 pixels from the corner arc's centre at (20, 20), beyond the
        // radius of 20, so it must be transparent. The centre pixel stays opaque red.
        assertEquals(0, Color.alpha(shot.getPixel(0, 0)));
        assertEquals(Color.RED, shot.getPixel(50, 50));
    }
}
