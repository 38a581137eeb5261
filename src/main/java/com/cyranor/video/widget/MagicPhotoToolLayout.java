/*
 * Shows one key-frame image for node editing: setData stores the key frame, media size and image
 * path, and loadImage uses them to load the image into a DragImageView at 360 px wide. Once
 * loaded, the frame's ratio follows the decoded image. Node adding, selection, drag points and
 * touch mode are passed straight to the DragImageView, and getScaleValue maps shown pixels back to
 * the source.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cyranor.filterlibrary.edit.util.TrackSelector;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeList;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.edit.MagicPhotoToolFragment;

public class MagicPhotoToolLayout extends FrameLayout {
    MagicFrameLayout frameLayout;
    DragImageView mainImage;
    FrameLayout layerLayout;
    TrackSelector.MediaInfo sizeInfo;// 媒体文件信息
    String imagePath;
    MagicNodeList keyFrame;

    public MagicPhotoToolLayout(@NonNull Context context) {
        super(context);
    }

    public MagicPhotoToolLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicPhotoToolLayout(@NonNull Context context, @Nullable AttributeSet s, int defStyleAttr) {
        super(context, s, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainImage = findViewById(ResourceIds.ViewIds.iv_main);
        frameLayout = findViewById(ResourceIds.ViewIds.fl_contain);
        layerLayout = findViewById(ResourceIds.ViewIds.fl_layer);
    }

    public void setNodeInfo(MagicNodeGroup.MagicNode node) {
        // Adds the node as a sticker on the image view.
        mainImage.addSticker(node);
    }

    public void setTouchMode(DragImageView.StickerTouchMode mode) {
        mainImage.setTouchMode(mode);
    }

    public static MagicPhotoToolLayout create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The inflated root must be a MagicPhotoToolLayout or the cast throws; the caller must
        // call setData before loadImage.
        MagicPhotoToolLayout layout = (MagicPhotoToolLayout) inflater.inflate(ResourceIds.LayoutIds.pager_magic_tool_item,
                parent, false);
        return layout;
    }

    public void loadImage() {
        Log.d("MagicPhotoToolLayout", "loadImage");
        // Keeps the source aspect at 360 px wide, e.g. 1920x1080 gives (1080/1920)*360 = 202.
        int height = (int)((sizeInfo.height *1f/ sizeInfo.width)*360);
        mainImage.setKeyFrame(keyFrame);
        Glide.with(getContext())
                .load(imagePath)
                .apply(new RequestOptions()
                        .override(360,height)
                        .signature(MagicPhotoToolFragment.signatureKey))
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return showFrame((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    private boolean showFrame(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Sets the frame ratio to the decoded image's size; returning false lets
                        // Glide still put the image into mainImage.
                        frameLayout.setRatio(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        return false;
                    }
                }).into(mainImage);
    }

    public void setDragPointIndex(int dragPointIndex) {
        mainImage.setDragPointIndex(dragPointIndex);
    }

    public void resetDrag() {
        mainImage.removeSelected();
    }

    /**
     * Must run before loadImage, which reads all three values.
     */
    public void setData(MagicNodeList keyFrame, TrackSelector.MediaInfo sizeInfo, String imagePath) {
        this.imagePath = imagePath;
        this.sizeInfo = sizeInfo;
        this.keyFrame = keyFrame;
    }

    /**
     * 显示图片多大像素对应的原来的大小
     */
    public float getScaleValue() {
        // Source pixels per shown pixel, e.g. 1080 / 540 = 2; before the frame is measured the
        // width is 0 and the result is infinite.
        return (sizeInfo.width*1f /frameLayout.getMeasuredWidth());
    }

    public void removeNode(MagicNodeGroup.MagicNode nodeList) {
        if(mainImage != null){
            // Only hands the node to setSelectedGroup.
            mainImage.setSelectedGroup(nodeList);
        }
    }

    /** Deletes the selected node from the shown key frame. */
    public void deleteSelected() {
        if (mainImage != null) {
            mainImage.removeSelected();
        }
    }

    public int getVWidth() {
        // Falls back to 0 when the image view was not found.
        if(mainImage != null){
            return mainImage.getWidth();
        }
        return 0;
    }

    public int getVHeight() {
        if(mainImage != null){
            return mainImage.getHeight();
        }
        return 0;
    }
}
