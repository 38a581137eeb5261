/*
 * Shows one media item full screen and lets the user toggle whether it is in the shared selection.
 * The item arrives in the "current_media" extra and is wrapped in a one-element list for the
 * pager. The check button, the back title and the back key all lead to finishWithResult. That
 * method compares the toggle with ScanConfig's selection and returns the item under "MediaItem"
 * only when the two differ.
 */
package com.cyranor.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.scan.R;
import com.cyranor.scan.adapter.PreviewPagerAdapter;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.model.MultipleSelectInfo;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.utilslibrary.statusbar.TestStatusBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览界面
 */
public class MediaPreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;
    View checkView;
    ImageView leftTitleView;

    MediaItem currentMedia;
    /**
     * Always holds exactly the one item from the intent, so the pager has a single page.
     */
    List<MediaItem> mediaItems=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        TestStatusBar.setStatusBarTranslucent(this, true);
        TestStatusBar.setStatusBarPadding(this);
        TestStatusBar.setStatusBarDarkText(this, false);
        viewPager = findViewById(R.id.pager);
        leftTitleView = findViewById(R.id.txt_left_title);
        leftTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScanConfig.getInstance().isPreviewEnabled()) {
                    finishWithResult();
                } else {
                    finish();
                }

            }
        });
        viewPager.addOnPageChangeListener(this);
        adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        checkView = findViewById(R.id.btn_check);
        findViewById(R.id.ll_checklayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is flipped before finishWithResult runs, so one tap on an unchanged
                // item always yields a differing state and a RESULT_OK.
                checkView.setSelected(!checkView.isSelected());
                finishWithResult();
            }
        });
        Intent intent = getIntent();
        currentMedia = intent.getParcelableExtra("current_media");
        mediaItems.add(currentMedia);
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) viewPager.getAdapter();
        adapter.setItems(mediaItems);
        adapter.refresh();

        // The check starts from ScanConfig's current selection. A slot holding this item shows as
        // checked.
        boolean selected = containsMedia(ScanConfig.getInstance().getSelectedItems().items, this.currentMedia);
        checkView.setSelected(selected);
    }

    /**
     * Scans the slots in order and skips empty ones, where media is null, so an all-empty or empty
     * list gives false. Matching uses MediaItem.equals.
     */
    private boolean containsMedia(List<MultipleSelectInfo.SelectItem> items, MediaItem currentMedia){
        for (MultipleSelectInfo.SelectItem item : items) {
            if (item.media != null && item.media.equals(currentMedia)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onBackPressed() {
        // With preview enabled, the result is set before the default back handling closes the
        // screen.
        if (ScanConfig.getInstance().isPreviewEnabled()) {
            finishWithResult();
        }
        super.onBackPressed();
    }

    private void finishWithResult() {
        if (adapter == null || viewPager == null) {
            return;
        }
        boolean selected = containsMedia(ScanConfig.getInstance().getSelectedItems().items, this.currentMedia);

        // An unchanged state finishes without setResult, which Android reports to the caller as
        // RESULT_CANCELED. For example, an item that was selected and is still checked sends
        // nothing back.
        if (selected == checkView.isSelected()) {
            finish();
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Only the item is returned, not the new state. The caller decides what adding or removing
        // means.
        bundle.putParcelable("MediaItem", this.currentMedia);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
