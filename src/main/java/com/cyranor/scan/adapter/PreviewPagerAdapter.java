/*
 * Pages through media items, building a MediaPreviewFragment for a position when the pager asks
 * for it, from the adapter's own copy of the list. As a state adapter it may destroy off-screen
 * fragments, and only the current page is resumed.
 */
package com.cyranor.scan.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyranor.scan.fragment.MediaPreviewFragment;
import com.cyranor.scan.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One preview page per media item.
 */
public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<MediaItem> items = new ArrayList<>();

    public PreviewPagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Copies the given list; the pager sees the change only after refresh.
     */
    public void setItems(List<MediaItem> mediaItems) {
        items.clear();
        items.addAll(mediaItems);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return MediaPreviewFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
