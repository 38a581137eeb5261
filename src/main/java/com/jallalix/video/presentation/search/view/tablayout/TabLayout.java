/*
 * Horizontally scrolling strip of text tabs that takes its look from XML attributes and can follow
 * a ViewPager. createTab builds each tab from the stored style fields, and addTab places it inside
 * one indicator view, keeping the tabs list in the same order as that view's children. Taps arrive
 * through onTabSelected, which restyles the old and new tab and then either pages the ViewPager or
 * moves the indicator itself. Page scrolls come back through TabPageChangeListener to slide the
 * indicator and, in SCROLLABLE mode, keep the current tab centred. Width settings only reach tabs
 * created after they change.
 */
package com.jallalix.video.presentation.search.view.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.ViewStyleables;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView implements TabView.OnTabSelectListener {
    private ViewPager viewPager;
    private Mode mode = Mode.SCROLLABLE;

    public enum Mode {
        SCROLLABLE,
        FIXED
    }

    /**
     * Index i here matches child i of indicatorView and the position each tab was given, so both
     * must be added to or removed from together.
     */
    private List<TabView> tabs = new ArrayList<>();
    /**
     * The one tab drawn with the selected text size and typeface; onTabSelected compares against
     * it to ignore repeat taps.
     */
    private TabView selectedTab;
    private TabIndicatorView indicatorView;

    /**
     * Read by createTab, so changing it resizes only tabs created later.
     */
    private int tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int tabHeight;
    private int tabGravity;
    private int tabBackgroundRes;
    private int tabRadius;
    private int tabGap;

    private int textSize;
    private int selectedTextSize;
    private boolean textBold;
    private boolean selectedTextBold;
    private int textColorRes;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    /**
     * When eventId is empty no analytics event is sent on tab selection.
     */
    private String eventId;
    private String eventParameter;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // The indicator view is the scroll view's only content; every tab is added inside it
        // rather than to this view.
        indicatorView = new TabIndicatorView(context);
        addView(indicatorView);
        readAttributes(context, attrs);
    }

    // Attribute indices refer to the TabLayout styleable array.
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewStyleables.Styleable.TabLayout);
        // Defaults when unset are blue, 10 dp wide and 2 dp high, converted with the screen
        // density.
        indicatorView.setIndicatorColor(typedArray.getColor(R.styleable.TabLayout_tab_indicator_color, Color.BLUE));
        indicatorView.setIndicatorWidth(typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_indicator_width, dpToPx(context, 10f)));
        indicatorView.setIndicatorHeight(typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_indicator_height, dpToPx(context, 2f)));
        if (typedArray.hasValue(R.styleable.TabLayout_tab_width)) {
            setTabWidth(typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        tabGap = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_gap, 0);
        tabHeight = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_height, 0);
        tabGravity = typedArray.getInt(R.styleable.TabLayout_tab_gravity, -1);
        // These defaults are 10 raw pixels, since getDimensionPixelSize returns its default
        // unchanged.
        selectedTextSize = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_selected_text_size, 10);
        textSize = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_text_size, 10);
        paddingTop = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_padding_top, 0);
        paddingBottom = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_padding_bottom, 0);
        paddingLeft = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_padding_left, 0);
        paddingRight = typedArray.getDimensionPixelSize(R.styleable.TabLayout_tab_padding_right, 0);
        textColorRes = typedArray.getResourceId(R.styleable.TabLayout_tab_text_color, 0);
        tabBackgroundRes = typedArray.getResourceId(R.styleable.TabLayout_tab_background, 0);
        textBold = typedArray.getBoolean(R.styleable.TabLayout_tab_text_bold, false);
        selectedTextBold = typedArray.getBoolean(R.styleable.TabLayout_tab_selected_text_bold, false);
        tabRadius = typedArray.getDimensionPixelOffset(R.styleable.TabLayout_tab_radius, 0);

        // Reads the first entry of the styleable array; with no value the default 1 selects FIXED,
        // and values other than 0 or 1 keep the SCROLLABLE field default.
        switch (typedArray.getInt(0, 1)) {
            case 0:
                mode = Mode.SCROLLABLE;
                break;
            case 1:
                mode = Mode.FIXED;
                break;
        }

        typedArray.recycle();
    }

    public TabView createTab(String title) {
        // A text colour resource of 0 means none was set, so the tab keeps its own colour.
        TabView tabView = new TabView(getContext(), title, tabWidth, tabHeight, tabGravity, textBold, tabBackgroundRes, tabRadius);
        tabView.setTextSize(this.textSize);
        tabView.setTabPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (textColorRes != 0) {
            tabView.setTextColorStateList(textColorRes);
        }
        return tabView;
    }

    public void addTab(TabView tabView) {
        indicatorView.addView(tabView);
        // The first tab added becomes the selected one, with the selected size and a bold face if
        // either bold flag is set.
        if (tabs.isEmpty()) {
            selectedTab = tabView;
            selectedTab.setSelected(true);
            indicatorView.setIndicatorPosition(0);

            selectedTab.setTextSize(this.selectedTextSize);
            selectedTab.getTextView().setTypeface(!textBold && !selectedTextBold ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

        }
        // The position is the list size before adding, so the first tab gets 0, the next 1 and so
        // on.
        tabView.setPosition(tabs.size());
        tabs.add(tabView);
        tabView.setOnTabSelectListener(this);
    }


    public void selectTab(int position) {
        tabs.get(position).setSelected(true);
    }


    public void adjustFixedTabWidth(Mode mode, int count) {
        // A count of 0 has no tabs to size, so the width is left as it is.
        if (this.mode.equals(Mode.FIXED) && count > 0) {
            // This is the full screen width, not this view's width, so tabs fill the screen only
            // when the layout spans it.
            int scrollBarWidth = getResources().getDisplayMetrics().widthPixels;
            // Integer division drops the remainder, so 1080 px over 7 tabs gives 154 each.
            setTabWidth(scrollBarWidth / count);
        }
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
    }


    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        PagerAdapter pagerAdapter = viewPager.getAdapter();

        // The width is set before any createTab call below, so newly built tabs get the fixed
        // width while tabs that already exist keep theirs.
        if (mode == Mode.FIXED) {
            // The adapter must already be attached to the ViewPager, as its count and titles are
            // read here.
            adjustFixedTabWidth(mode, pagerAdapter.getCount());
        } else {
            setTabWidth(tabWidth);
        }
        if (indicatorView.getChildCount() > 0) {
            // Existing tabs are reconciled with the page count: missing ones are appended, extra
            // ones are dropped from the end.
            if (indicatorView.getChildCount() < pagerAdapter.getCount()) {
                for (int i = indicatorView.getChildCount(); i < pagerAdapter.getCount(); i++) {
                    addTab(createTab(String.valueOf(pagerAdapter.getPageTitle(i))));
                }
            } else {
                // With 5 tabs and 3 pages, i starts at 5 and removes index 4, then 3, stopping
                // once 3 children remain.
                for (int i = indicatorView.getChildCount(); indicatorView.getChildCount() > pagerAdapter.getCount(); ) {
                    indicatorView.removeViewAt(i - 1);
                    tabs.remove(i - 1);
                    i--;
                }
            }
            // Every kept tab is retitled so its text matches the adapter's title for the same
            // index.
            for (int i = 0; i < indicatorView.getChildCount(); i++) {
                TabView tabView = (TabView) indicatorView.getChildAt(i);
                tabView.getTextView().setText(viewPager.getAdapter().getPageTitle(i));
            }
        } else {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                addTab(createTab(String.valueOf(pagerAdapter.getPageTitle(i))));
            }
        }
    }

    public void setIndicatorColors(int[] colors) {
        indicatorView.setIndicatorColors(colors);
    }

    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator slides with the swipe fraction, e.g. offset 0.5 between pages 2 and 3.
            indicatorView.updateIndicatorOffset(position, positionOffset);
            scrollToTabOffset(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    private void scrollToTab(int tabIndex) {
        if (Mode.SCROLLABLE.equals(mode)) {
            View tabView = indicatorView.getChildAt(tabIndex);
            // Centres the tab: scroll x is its left edge minus half the gap between its width and
            // this view's, plus 11 dp; a 200 px tab at left 500 in a 1080 px view gives 60 plus 11
            // dp.
            int x = tabView.getLeft() + (tabView.getWidth() - getWidth()) / 2 + dpToPx(getContext(), 11);
            smoothScrollTo(x, getScrollY());
        }
    }


    private void scrollToTabOffset(int tabIndex, float offset) {
        if (Mode.SCROLLABLE.equals(mode)) {
            View curTab = indicatorView.getChildAt(tabIndex);
            View nextTab = tabIndex + 1 < indicatorView.getChildCount() ? indicatorView.getChildAt(tabIndex + 1) : null;

            int curTabWidth = curTab != null ? curTab.getWidth() : 0;
            int nextTabWidth = nextTab != null ? nextTab.getWidth() : 0;
            // Interpolates the centring from the current tab to the next; at offset 0 it equals
            // scrollToTab, and at 1 it centres the next tab when the two sit side by side.
            int x = curTab.getLeft() + (int) ((offset * (curTabWidth + nextTabWidth) + curTab.getWidth() - getWidth()) / 2) + dpToPx(getContext(), 11);
            smoothScrollTo(x, getScrollY());
        }
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventParamter(String param) {
        this.eventParameter = param;
    }

    @Override
    public void onTabSelected(TabView tab, int position) {
        // Tapping the tab that is already selected does nothing, including no analytics event.
        if (tab == selectedTab) {
            return;
        }
        selectedTab.setSelected(false);
        // The old tab loses the selected size and is bold only if textBold is set, while the new
        // tab is bold if either bold flag is set.
        selectedTab.setTextSize(textSize);
        selectedTab.getTextView().setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        selectedTab = tab;
        selectedTab.setTextSize(selectedTextSize);
        selectedTab.getTextView().setTypeface(!textBold && !selectedTextBold ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        // The tapped tab's title is sent along with the event id and parameter.
        if (!TextUtils.isEmpty(eventId)) {
            AnalyticsHelper.onEventWithParams(getContext(), eventId, eventParameter, tab.getTextView().getText().toString());
        }

        // With a ViewPager, setCurrentItem produces the page callbacks that move the indicator and
        // scroll; without one both are done here directly.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        } else {
            indicatorView.moveIndicatorTo(position);
            scrollToTab(position);
        }
    }

    @Override
    public void onTabReselected(TabView tab, int position) {
    }

    private int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
