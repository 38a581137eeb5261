package com.cyranor.scan.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cyranor.scan.activity.MediaScanActivity;
import com.cyranor.scan.listener.ActionListener;
import com.cyranor.scan.listener.ResultListener;
import com.cyranor.scan.imageloader.ImageLoader;
import com.cyranor.scan.model.MimeType;
import com.cyranor.scan.model.MultipleSelectInfo;

import java.util.Set;

/**
 * 媒体库扫描构造器
 */
public final class MediaScanBuilder {
    /**
     * Every setter writes straight into the ScanConfig singleton. Settings therefore outlive this
     * builder and carry over into later scans until overwritten.
     */
    private ScanRequest request;
    private ScanConfig config;

    public MediaScanBuilder(ScanRequest request, Set<MimeType> mimeTypes) {
        this.request = request;
        this.config = ScanConfig.getInstance();
        // mimeTypes is replaced on every construction, including with null.
        this.config.mimeTypes = mimeTypes;
        // A selection is kept by one scan only; without one, start() opens a single slot.
        this.config.selectedItems = null;
    }

    /**
     * 设置是否显示GIF图片
     * @param enabled 是否显示GIF
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setEnableGif(boolean enabled) {
        config.enableGif = enabled;
        return this;
    }

    /**
     * 设置显示视频
     * @param enabled 是否显示视频
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setEnableVideo(boolean enabled) {
        config.enableVideo = enabled;
        return this;
    }

    /**
     * 是否允许预览模式
     * @param previewEnabled 是否允许预览
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setPreviewEnabled(boolean previewEnabled) {
        config.previewEnabled = previewEnabled;
        return this;
    }

    /**
     * 设置单选模式
     * @param singleReturn 是否单选
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setSingleReturn(boolean singleReturn) {
        config.singleReturn = singleReturn;
        return this;
    }

    /**
     * 设置素材参数
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setSelectedItems(MultipleSelectInfo selectedItems) {
        // The preview screen reads this selection's items directly, so set it before previewing.
        config.selectedItems = selectedItems;
        return this;
    }

    /**
     * 设置显示图片
     * @param enabled 是否显示图片
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setEnableImage(boolean enabled) {
        config.enableImage = enabled;
        return this;
    }

    /**
     * 设置是否显示拍摄入口
     * @param enabled 是否显示拍摄入口
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setEnableCapture(boolean enabled) {
        config.captureEnabled = enabled;
        return this;
    }

    /**
     * 设置显示文件大小
     * @param maxSize 文件大小上限
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setMaxFileSize(int maxSize) {
        config.maxFileSize = maxSize;
        return this;
    }


    /**
     * 设置显示音频
     * @param enabled 是否显示音频
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setEnableAudio(boolean enabled) {
        config.enableAudio = enabled;
        return this;
    }


    /**
     * 设置列表样式显示的列数目
     * @param spanCount 列数目
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setSpanCount(int spanCount) {
        // Only negative values are rejected; zero passes this check.
        if (spanCount < 0) {
            throw new IllegalArgumentException("spanCount cannot be less than zero");
        }
        config.spanCount = spanCount;
        return this;
    }

    /**
     * 设置图片加载器
     * @param imageLoader 图片加载器实现
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setImageLoader(ImageLoader imageLoader) {
        config.imageLoader = imageLoader;
        return this;
    }

    /**
     * 设置扫描为空时触发动作
     * @param listener 动作监听器
     * @return MediaScanBuilder
     */
    public MediaScanBuilder setActionListener(ActionListener listener) {
        config.actionListener = listener;
        return this;
    }

    /**
     * 设置扫描完成接口
     *
     */
    public MediaScanBuilder setResultListener(ResultListener listener) {
        config.resultListener = listener;
        return this;
    }

    /**
     * 开始进行媒体库扫描
     */
    public void start() {
        // The caller is held weakly. If it has been collected, start returns silently and nothing
        // opens.
        Activity activity = request.getActivity();
        if (activity == null) {
            return;
        }
        if (config.selectedItems == null) {
            config.selectedItems = new MultipleSelectInfo();
            config.selectedItems.items.add(new MultipleSelectInfo.SelectItem());
        }
        Intent intent = new Intent(activity, MediaScanActivity.class);
        Fragment fragment = request.getFragment();
        // The scan screen is started without requesting a result; choices come back through the
        // ResultListener.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
