/*
 * Shows one square grid cell for a media item: a thumbnail loaded through the shared ScanConfig
 * image loader, a selection badge, and a video marker with duration. Callers set the bind info
 * first, then the media item, and setting the item triggers all rendering. Clicks on the thumbnail
 * or the preview icon go to the listener along with the holder from the bind info. Selection state
 * is read from ScanConfig each time an item is set and is not stored in the cell.
 */
package com.cyranor.scan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.scan.R2;
import com.cyranor.scan.picker.ScanConfig;
import com.cyranor.scan.model.MediaItem;

public class MediaItemLayout extends SquareFrameLayout implements View.OnClickListener {

    private ImageView thumbnail;
    private ImageView videoIndicator;
    private TextView durationView;
    private ImageView previewView;
    /**
     * 选择中
     */
    private TextView selectorText;
    private View selectorView;
    private MediaItem mediaItem;
    private BindInfo bindInfo;
    private OnItemClickListener itemClickListener;

    public MediaItemLayout(Context context) {
        super(context);
        init(context);
    }

    public MediaItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the cell content into this layout and caches its child views. Only the thumbnail
     * and the preview icon get click handling, and both are routed to onClick.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R2.layout.media_content_view, this, true);
        thumbnail = findViewById(R2.id.iv_thumbnail);
        videoIndicator = findViewById(R2.id.video_indicator);
        durationView = findViewById(R2.id.video_duration);
        previewView = findViewById(R2.id.iv_preview);
        selectorText = findViewById(R2.id.tv_selector);
        selectorView = findViewById(R2.id.v_selector);

        thumbnail.setOnClickListener(this);
        previewView.setOnClickListener(this);
    }

    /**
     * Both targets report the thumbnail as the image view and differ only in the isPreview flag.
     * bindInfo must already be set, because its holder is passed along.
     */
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            if (view.getId() == R2.id.iv_preview) {
                // 预览
                itemClickListener.onItemClick(thumbnail, mediaItem, bindInfo.holder, true);
            } else if (view.getId() == R2.id.iv_thumbnail) {
                // 选中
                itemClickListener.onItemClick(thumbnail, mediaItem, bindInfo.holder, false);
            }
        }
    }

    /**
     * Loads the thumbnail with the GIF loader for GIF items and the plain loader otherwise. It
     * then draws the badge from ScanConfig's current selection.
     */
    private void updateSelection() {

        // 添加缩略图
        if (mediaItem.isGif()) {
            ScanConfig.getInstance().imageLoader.loadGifThumbnail(
                    getContext(), bindInfo.position, bindInfo.placeholder, thumbnail, mediaItem.getContentUri());
        } else {
            ScanConfig.getInstance().imageLoader.loadThumbnail(
                    getContext(), bindInfo.position, bindInfo.placeholder, thumbnail, mediaItem.getContentUri());
        }
        // 检查是否选中
        boolean selected = ScanConfig.getInstance().isMediaSelected(mediaItem);
        if (selected) {
            selectorText.setBackgroundColor(Color.parseColor("#b3ff5082"));
            selectorText.setVisibility(View.VISIBLE);
            // With preview enabled, the badge shows the item's 1-based place in the selection, so
            // index 0 shows "1". Otherwise it shows the total number of selected items.
            if (ScanConfig.getInstance().isPreviewEnabled()) {
                selectorText.setText("" + (ScanConfig.getInstance()
                        .indexOfMedia(mediaItem) + 1));
            } else {
                selectorText.setText("" + ScanConfig.getInstance().getSelectedItems().count);
            }
            selectorView.setVisibility(View.VISIBLE);
        } else {
            // An unselected cell keeps the badge visible, with a blank label and no background,
            // and hides the selection overlay.
            selectorText.setBackground(null);
            selectorText.setVisibility(View.VISIBLE);
            selectorText.setText(" ");
            selectorView.setVisibility(View.GONE);
        }
    }

    private void updateVideoInfo() {
        if (mediaItem.isVideo()) {
            videoIndicator.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            // Duration is divided by 1000 to get whole seconds before formatting, so 75000 becomes
            // 75 and shows as 01:15.
            durationView.setText(DateUtils.formatElapsedTime(mediaItem.duration / 1000));
        } else {
            durationView.setVisibility(View.GONE);
            videoIndicator.setVisibility(View.GONE);
        }
    }

    public void setItemBindInfo(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    /**
     * setItemBindInfo must be called first, because the thumbnail load reads the bind position and
     * placeholder.
     */
    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        updateSelection();
        updateVideoInfo();
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Per-bind data from the adapter: the position and placeholder passed to the image loader, and
     * the view holder passed back in clicks.
     */
    public static class BindInfo {
        int position;
        Drawable placeholder;
        RecyclerView.ViewHolder holder;

        public BindInfo(int position, Drawable placeholder, RecyclerView.ViewHolder holder) {
            this.position = position;
            this.placeholder = placeholder;
            this.holder = holder;
        }
    }

    public interface OnItemClickListener {

        void onItemClick(ImageView imageView, MediaItem item, RecyclerView.ViewHolder holder, boolean isPreview);
    }
}
