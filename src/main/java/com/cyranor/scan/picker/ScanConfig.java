/*
 * Process-wide singleton holding the picker's options, listeners and selection. MediaScanBuilder
 * writes them before start(), and both activities read them while they run, so values persist from
 * one scan to the next. Selection lookups walk the slots in MultipleSelectInfo and ignore empty
 * slots.
 */
package com.cyranor.scan.picker;

import com.cyranor.scan.listener.ActionListener;
import com.cyranor.scan.listener.ResultListener;
import com.cyranor.scan.listener.SelectionCallback;
import com.cyranor.scan.imageloader.ImageLoader;
import com.cyranor.scan.imageloader.impl.DefaultImageLoader;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.model.MimeType;
import com.cyranor.scan.model.MultipleSelectInfo;

import java.util.Set;

/**
 * 媒体库扫描配置
 */
public final class ScanConfig {

    /**
     * Not set by resetDefaults, so it starts false and keeps the last builder value.
     */
    public boolean singleReturn;
    private static final ScanConfig instance = new ScanConfig();

    public Set<MimeType> mimeTypes;
    public boolean enableGif;
    public boolean enableImage;
    public boolean enableVideo;
    public boolean captureEnabled;
    public boolean enableAudio;
    public boolean previewEnabled = false;

    /**
     * Like singleReturn, maxCount is left out of resetDefaults and keeps its field initializer.
     */
    public int maxCount = 2000;
    public int maxFileSize = 2000;

    public int minWidth;
    public int minHeight;
    public int spanCount = 3;

    public float thumbnailRatio;
    public ImageLoader imageLoader;
    // 初始获取到的选择信息
    MultipleSelectInfo selectedItems;
    public ActionListener actionListener;
    public ResultListener resultListener;
    public SelectionCallback selectionCallback;


    private ScanConfig() {
        resetDefaults();
    }

    /**
     * Called only from the private constructor, so these values are the startup values of the
     * single instance.
     */
    private void resetDefaults() {
        enableGif = true;
        enableImage = true;
        enableVideo = true;
        enableAudio = true;
        captureEnabled = false;
        previewEnabled = false;
        spanCount = 3;
        thumbnailRatio = 0.5f;
        imageLoader = new DefaultImageLoader();
        maxFileSize = 2000;
        selectedItems = null;
    }

    public static ScanConfig getInstance() {
        return instance;
    }

    public MultipleSelectInfo getSelectedItems() {
        return selectedItems;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    /**
     * True only when images are on and video is off. Both flags on or both off give false.
     */
    public boolean isImageOnly() {
        return (enableImage && !enableVideo);
    }

    public boolean isVideoOnly() {
        return (enableVideo && !enableImage);
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Returns false when there is no selection, otherwise behaves like indexOfMedia(item) >= 0.
     */
    public boolean isMediaSelected(MediaItem item){
        if (selectedItems != null){
            for (MultipleSelectInfo.SelectItem selectItem : selectedItems.items) {
                if (selectItem.media != null && selectItem.media.equals(item)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empty slots are skipped but still counted. For slots [empty, A], indexOfMedia(A) is 1, and
     * an item in no slot gives -1.
     */
    public int indexOfMedia(MediaItem item) {
        if (selectedItems != null){
            for (int i = 0; i < selectedItems.items.size(); i++) {
                MultipleSelectInfo.SelectItem selectItem = selectedItems.items.get(i);
                if (selectItem.media != null && selectItem.media.equals(item)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
