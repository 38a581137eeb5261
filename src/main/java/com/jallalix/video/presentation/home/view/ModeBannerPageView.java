/*
 * Runs a looping, auto-advancing banner carousel on a ViewPager. setBanners pads the list with
 * copies at both ends, and landing on a copy triggers a silent jump to the matching real page. A
 * Handler advances one page every 3000 ms; the timer pauses while a finger is down and is cleared
 * on detach. The nested adapter inflates each page, loads its cover with Glide and opens the
 * banner URL in H5Activity on tap. A static flag allows one open until the window regains focus or
 * the view reattaches.
 */
package com.jallalix.video.presentation.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.util.ChannelConfig;
import com.jallalix.video.util.PrefsUtils;
import com.jallalix.video.presentation.web.activity.H5Activity;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;

import netlib.model.POJO.TemplateListPOJO;

public class ModeBannerPageView extends ViewPager {
    private int count = 0;
    /**
     * Pager index of the page on screen; after padding, 1 is the first real banner.
     */
    private int currentPage = 1;
    private BannerListener listener;
    private Handler handler = new Handler();
    /**
     * Static, so one flag is shared by every banner pager. The first banner open clears it, and
     * any instance sets it again on gaining window focus or on attach.
     */
    private static boolean autoPlayEnabled = true;

    public interface BannerListener {
        public void onPageCountChanged(int count);
        public void onPageSelected(int page);
    }

    public ModeBannerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModeBannerPageView(Context context) {
        this(context, null);
    }

    /**
     * Adds the padding items to the caller's list in place, and the adapter uses that same list.
     */
    public void setBanners(ArrayList<TemplateListPOJO.BannerInfo> banners, BannerListener listener) {
        this.listener = listener;
        int realCount = banners.size();

        // Example: A, B, C become C, A, B, C, A, so count is 5 and indexes 1 to 3 are the real
        // pages. One banner or none is left unpadded, and no auto-scroll starts.
        if (realCount > 1) {
            // 前后各补一张,用于轮播
            TemplateListPOJO.BannerInfo firstBanner = banners.get(0);
            TemplateListPOJO.BannerInfo lastBanner = banners.get(realCount - 1);
            banners.add(0, lastBanner);
            banners.add(firstBanner);
        }

        BannerPagerAdapter adapter = new BannerPagerAdapter(getContext(), banners);
        setAdapter(adapter);

        count = banners.size();

        if (realCount > 1) {
            // 轮播
            if (this.listener != null) {
                // The listener gets the padded count; ModeBannerView subtracts 2 from it to get
                // the number of dots.
                this.listener.onPageCountChanged(count);
            }
            currentPage = 1;
            scrollToCurrentPage();
            startAutoScroll();
        }

        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                // The listener sees the raw pager index, including the padding indexes 0 and
                // count-1.
                currentPage = page;
                if (listener != null) {
                    listener.onPageSelected(page);
                }
                // With count 5, landing on index 0 (the copy of C) jumps to 3, and landing on 4
                // (the copy of A) jumps to 1. Both jumps are unanimated.
                if (currentPage == 0) {
                    // 当前位于第一个元素前，跳转到原来的最后一个
                    currentPage = count - 2;
                    scrollToCurrentPage();
                } else if (currentPage == count - 1) {
                    // 当前位于最后一个元素后，跳转到原来的第一个
                    currentPage = 1;
                    scrollToCurrentPage();
                }
            }
        });
    }

    private void scrollToCurrentPage() {
        // The unanimated jump is posted to run 300 ms later instead of being made inside the
        // page-change callback.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(currentPage, false);
            }
        }, 300);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Releasing a touch restarts the 3000 ms countdown even for a single banner, but then the
        // task does nothing because count is 1 or less.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            // 检测到结束事件，开始自动轮播
            startAutoScroll();
        } else if (action == MotionEvent.ACTION_DOWN) {
            // 检测到按下，停止自动轮播
            stopAutoScroll();
        }
        return super.dispatchTouchEvent(event);
    }

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                // With count 5, from index 3 this moves to 4, a padding copy, which onPageSelected
                // then replaces with index 1. The modulo wraps 4 + 1 back to 0.
                currentPage = (getCurrentItem() + 1) % count;
                setCurrentItem(currentPage, true);
                // The task reposts itself, so rotation continues until removeCallbacks runs or
                // count falls to 1 or less.
                handler.postDelayed(autoScrollTask, 3000);
            }
        }
    };

    public void startAutoScroll() {
        // Removing the task first leaves at most one pending, so repeated starts never speed up
        // the rotation.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 3000);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // After the base detach, passing null to removeCallbacksAndMessages drops every pending
        // task on this handler, which stops auto-scroll.
        super.onDetachedFromWindow();
        // 清理 Handler 和任务
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Works on the padded list directly, so adapter positions equal pager indexes.
     */
    public static class BannerPagerAdapter extends PagerAdapter {
        private List<TemplateListPOJO.BannerInfo> banners;
        private LayoutInflater inflater;
        private Context context;

        public BannerPagerAdapter(Context context, List<TemplateListPOJO.BannerInfo> banners) {
            this.banners = banners;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as its key object, so an identity check
            // is enough.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.mode_banner_item, container, false);
            ImageView cover = view.findViewById(R.id.mode_banner_cover);
            TemplateListPOJO.BannerInfo banner = banners.get(position);

            // 加载封面
            loadCover(cover, banner);

            // 点击事件
            bindItem(view, banner);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        private void loadCover(ImageView cover, TemplateListPOJO.BannerInfo item) {
            RequestBuilder<Drawable> builder = Glide.with(context).load(item.cover);
            // The same default drawable is shown while the cover loads and when loading fails.
            builder = builder.error(R.drawable.mode_item_default);
            builder.placeholder(R.drawable.mode_item_default)
                    .into(cover);
        }

        private void bindItem(View layout, final TemplateListPOJO.BannerInfo banner) {
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(banner);
                }
            });

            // For this one channel name, a bound page schedules an automatic open 3000 ms later
            // unless the wuwy_activity_enter preference is already true. The preference is read at
            // bind time and written only after the delayed open runs.
            if ("A-wuwy".equals(ChannelConfig.getChannelName())) {
                if (!PrefsUtils.getBoolean(context, "wuwy_activity_enter", false)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openBanner(banner);
                            PrefsUtils.putBoolean(context, "wuwy_activity_enter", true);
                        }
                    }, 3000);
                }
            }
        }

        private void openBanner(final TemplateListPOJO.BannerInfo banner) {
            // The first open clears the static flag, so later taps or automatic opens are ignored
            // until focus returns or the view attaches again.
            if (autoPlayEnabled) {
                autoPlayEnabled = false;
                // Logs the click with a "type" value of "banner_" followed by the banner id.
                AnalyticsHelper.onEventWithParams(context, "yy_Banner_Click", "type",
                        "banner_" + banner.id);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the banner URL in H5Activity, with the notitle extra set to true.
                        Intent it = new Intent(context, H5Activity.class);
                        it.putExtra("url", banner.url);
                        it.putExtra("notitle", true);
                        context.startActivity(it);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // When focus returns, such as on coming back from the opened page, banner opens are
            // allowed again.
            autoPlayEnabled = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        autoPlayEnabled = true;
    }
}
