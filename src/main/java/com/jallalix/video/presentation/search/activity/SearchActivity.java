/*
 * Builds the search screen: an input field, a history view tied to that input, and a pager whose
 * three result fragments are shown as tabs. Pressing the keyboard's search action takes the
 * trimmed text to search. search stores the keyword in the SQLite history, hides the history,
 * shows the results, then clears and re-queries each fragment. The three fragments are created
 * once with the activity and reused for every search, so search can call them directly.
 */
package com.jallalix.video.presentation.search.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.presentation.search.adapter.SearchTabAdapter;
import com.jallalix.video.presentation.search.db.SearchHistoryDbHelper;
import com.jallalix.video.presentation.search.fragment.SearchHuatiFragment;
import com.jallalix.video.presentation.search.fragment.SearchUserFragment;
import com.jallalix.video.presentation.search.fragment.SearchVideoFragment;
import com.jallalix.video.presentation.search.view.SearchHistoryView;
import com.jallalix.video.presentation.search.view.tablayout.TabLayout;
import com.zaldator.video.R;

import java.util.ArrayList;

/**
 * Search: the history list while typing; after a search, tabs of videos, topics and users found
 * for the keyword.
 */
public class SearchActivity extends BaseActivity {
    private EditText searchInput;
    private SearchHistoryView historyView;
    private View resultView;
    /**
     * The three fragments are built with the activity. These same instances go into the pager and
     * receive every search call.
     */
    private SearchVideoFragment videoFragment = new SearchVideoFragment();
    private SearchHuatiFragment huatiFragment = new SearchHuatiFragment();
    private SearchUserFragment userFragment = new SearchUserFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        searchInput = findViewById(R.id.searchInput);
        historyView = findViewById(R.id.searchHistory);
        resultView = findViewById(R.id.searchResult);
        historyView.setEditText(searchInput);

        // The order in this list is the tab order: videos, topics, users.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(videoFragment);
        fragments.add(huatiFragment);
        fragments.add(userFragment);
        ViewPager pager = findViewById(R.id.pager);
        // With three pages, no page is more than two away from the current one, so all three
        // fragments stay attached whichever tab is showing.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new SearchTabAdapter(getSupportFragmentManager(), fragments));
        ((TabLayout) findViewById(R.id.navBar)).setupWithViewPager(pager);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for any other
                // action leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimming turns whitespace-only input into an empty string, which search
                    // ignores.
                    search(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.searchCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole screen rather than clearing the input.
                finish();
            }
        });
    }

    /** Stores the keyword in the history and searches all three tabs. */
    public void search(String keyword) {
        // For an empty keyword nothing is stored, and the history and results views keep their
        // current visibility.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A helper is opened for each search and closed in finally, so the database closes even if
        // addRecord throws.
        SearchHistoryDbHelper dbHelper = new SearchHistoryDbHelper(this);
        try {
            dbHelper.addRecord(keyword);
        } finally {
            dbHelper.close();
        }
        historyView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        // Every tab is cleared before any query starts, so results for the previous keyword never
        // mix with the new ones.
        videoFragment.clear();
        huatiFragment.clear();
        userFragment.clear();
        videoFragment.search(keyword);
        huatiFragment.search(keyword);
        userFragment.search(keyword);
    }
}
