/*
 * Hosts a tab bar and a ViewPager of MediaScanFragment pages for one album. onViewCreated builds a
 * single page with the tabs hidden when ScanConfig is image-only or video-only, and otherwise
 * three pages for all media, videos and images, handing each page the scan and click listeners
 * held at that moment. The album is kept both in a field and in the arguments, and updateAlbum and
 * refreshMedia pass changes on to the pages built so far. The listener setters therefore have to
 * run before the view is created to reach the pages.
 */
package com.cyranor.scan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.scan.R2;
import com.cyranor.scan.adapter.MediaScanAdapter;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.scan.model.AlbumItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PageFragment extends Fragment {

    // 专辑类型
    public enum AlbumType {
        /**
         * The three-tab layout follows this order: index 0 is ALL, 1 is VIDEO and 2 is IMAGE.
         */
        ALL,    // 全部
        VIDEO,  // 视频
        IMAGE,  // 图片
    }

    ViewPager viewPager;

    TabLayout tabLayout;

    /**
     * Titles and pages are kept the same length; the pager takes its count from titles and its
     * pages from fragments.
     */
    List<String> titles = new ArrayList<>();

    List<MediaScanFragment> fragments = new ArrayList<>();

    AlbumItem albumItem;

    MediaScanAdapter.MediaClickListener scanListener; // 扫描监听器

    MediaScanAdapter.MediaPreviewListener itemClickListener; // 图片空间点击监听器

    public PageFragment(AlbumItem albumItem) {
        this.albumItem = albumItem;
        // Kept in the arguments too, so the framework can recreate the fragment.
        Bundle args = new Bundle();
        args.putParcelable("current_album", albumItem);
        setArguments(args);
    }

    /**
     * Used when the framework recreates the fragment; onCreate then restores the album from the
     * arguments.
     */
    public PageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the field only when it is still empty, so an album set through the constructor or
        // updateAlbum takes precedence.
        if (albumItem == null && getArguments() != null) {
            albumItem = getArguments().getParcelable("current_album");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R2.layout.page_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R2.id.tl_tabs);
        viewPager = view.findViewById(R2.id.vp_content);
        // A limit of 3 keeps all of the at most three pages alive, so switching tabs does not tear
        // their views down.
        viewPager.setOffscreenPageLimit(3);

        // Both lists are cleared before rebuilding, so a recreated view does not add duplicate
        // pages.
        fragments.clear();
        if (ScanConfig.getInstance().isImageOnly()) {
            titles.clear();
            titles.add("图片");
            tabLayout.setVisibility(View.GONE);
            // Runs once, for the single title added above.
            for (int i = 0; i < titles.size(); i++) {
                MediaScanFragment fragment = MediaScanFragment.newInstance(AlbumType.IMAGE, albumItem);
                fragment.setScanListener(scanListener);
                fragment.setItemClickListener(itemClickListener);
                fragments.add(fragment);
            }
        } else if (ScanConfig.getInstance().isVideoOnly()) {
            titles.clear();
            titles.add("视频");
            tabLayout.setVisibility(View.GONE);
            for (int i = 0; i < titles.size(); i++) {
                MediaScanFragment fragment = MediaScanFragment.newInstance(AlbumType.VIDEO, albumItem);
                fragment.setScanListener(scanListener);
                fragment.setItemClickListener(itemClickListener);
                fragments.add(fragment);
            }
        } else {
            titles.clear();
            titles.add("全部");
            titles.add("视频");
            titles.add("图片");
            for (int i = 0; i < titles.size(); i++) {
                // e.g. i = 0 gives ALL, i = 1 VIDEO and i = 2 IMAGE, matching the titles just
                // added.
                AlbumType albumType = AlbumType.ALL;
                if (i == 1) {
                    albumType = AlbumType.VIDEO;
                } else if (i == 2) {
                    albumType = AlbumType.IMAGE;
                }
                MediaScanFragment fragment = MediaScanFragment.newInstance(albumType, albumItem);
                fragment.setScanListener(scanListener);
                fragment.setItemClickListener(itemClickListener);
                fragments.add(fragment);
            }
        }

        // getItem hands out the prebuilt pages in list order instead of creating new ones.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 切换专辑
     * @param albumItem 专辑
     */
    public void updateAlbum(AlbumItem albumItem) {
        this.albumItem = albumItem;
        if (getArguments() != null) {
            getArguments().putParcelable("current_album", albumItem);
        }
        // Before onViewCreated the list is empty, so only the stored album changes.
        if (fragments != null && fragments.size() > 0) {
            for (MediaScanFragment fragment : fragments) {
                // Each page stores the album in its arguments and rescans when its presenter
                // exists.
                fragment.loadAlbum(albumItem);
            }
        }
    }

    public void setScanListener(MediaScanAdapter.MediaClickListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setItemClickListener(MediaScanAdapter.MediaPreviewListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 刷新数据
     */
    public void refreshMedia() {
        if (fragments != null && fragments.size() > 0) {
            for (MediaScanFragment fragment : fragments) {
                // Each page refreshes only if its adapter has been created.
                fragment.refresh();
            }
        }
    }
}
