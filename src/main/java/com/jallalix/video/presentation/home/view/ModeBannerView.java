/*
 * Card that hosts a ModeBannerPageView and a row of indicator dots. It sets its height to 278/650
 * of the given width and hands banner data to the pager. As the pager's BannerListener, it builds
 * one dot per real banner and highlights the dot for each selected page, mapping padded pager
 * indexes back to banner positions.
 */
package com.jallalix.video.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;

import java.util.ArrayList;

import netlib.model.POJO.TemplateListPOJO;

public class ModeBannerView extends CardView implements ModeBannerPageView.BannerListener {
    private ModeBannerPageView bannerPager;
    private LinearLayout indicatorLayout;

    /**
     * -1 means no dot has been highlighted yet.
     */
    private int selectedDot = -1;

    public ModeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModeBannerView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerPager = findViewById(R.id.mode_cate_banner_pager);
        indicatorLayout = findViewById(R.id.mode_cate_banner_indicator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Keeps a 650:278 aspect ratio: a 650 px width gives 278 px, and 1080 px gives 278 × 1080
        // / 650 ≈ 461.9, truncated to 461.
        int height = (int) (278.0f * width / 650.0f);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
        // Children are measured against the exact width and the derived height, not the incoming
        // height spec.
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public void setData(ArrayList<TemplateListPOJO.BannerInfo> data) {
        bannerPager.setBanners(data, this);
    }

    @Override
    public void onPageCountChanged(int count) {
        // The pager calls this only for more than one banner, so count - 2 is the real banner
        // count; a padded count of 5 gives 3 dots.
        indicatorLayout.setVisibility(VISIBLE);
        buildIndicator(count - 2);
    }

    @Override
    public void onPageSelected(int page) {
        updateIndicator(page);
    }

    private void updateIndicator(int page) {
        if (indicatorLayout == null) {
            return;
        }
        if (indicatorLayout.getVisibility() == GONE) {
            return;
        }
        int selected = 0;
        // With 3 dots, index 0 and index 3 both map to dot 2, index 1 and index 4 both map to dot
        // 0, and index 2 maps to dot 1.
        if (page == 0 || page == indicatorLayout.getChildCount()) {
            selected = indicatorLayout.getChildCount() - 1;
        } else if (page == 1 || page == indicatorLayout.getChildCount() + 1) {
            selected = 0;
        } else {
            selected = page - 1;
        }

        if (selected >= 0 && selected < indicatorLayout.getChildCount()) {
            ImageView current = (ImageView) indicatorLayout.getChildAt(selected);
            current.setImageResource(R.drawable.mode_banner_dot_sected);
        }

        // The old dot is reset only when it differs, so selecting the same page again keeps it
        // highlighted.
        if (selectedDot != selected && selectedDot >= 0
                && selectedDot < indicatorLayout.getChildCount()) {
            ImageView last = (ImageView) indicatorLayout.getChildAt(selectedDot);
            last.setImageResource(R.drawable.mode_banner_dot_unsected);
        }
        selectedDot = selected;
    }

    private void buildIndicator(int count) {
        // Clears old dots so a second banner list does not add to the previous set.
        if (indicatorLayout.getChildCount() > 0) {
            indicatorLayout.removeAllViews();
        }
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each dot gets 3 dp on both sides and 35 dp below.
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dpToPx(3.0F);
            layoutParams.bottomMargin = DensityUtil.dpToPx(35.0F);
            icon.setImageResource(R.drawable.mode_banner_dot_unsected);
            icon.setLayoutParams(layoutParams);
            indicatorLayout.addView(icon);
        }
    }
}
