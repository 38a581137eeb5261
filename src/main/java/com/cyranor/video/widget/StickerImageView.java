/*
 * Image view for one sticker slot that holds the sticker's texture info. It paints a centred
 * replace icon over the image and a white border while selected. setSticker swaps the shown
 * drawable and writes the new path into the held texture info, which getLastStickerPath reads
 * back.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.video.ResourceIds;
import com.cyranor.utilslibrary.utils.DensityUtils;

/**
 * 贴纸的身份ImageView
 */
public class StickerImageView extends AppCompatImageView {

    MagicNodeGroup.TextureInfo stickerInfo;
    Drawable replaceIcon;
    int iconSize;
    Paint borderPaint = new Paint();

    public StickerImageView(Context context) {
        super(context);
        init(context);
    }

    public StickerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setStickerInfo(MagicNodeGroup.TextureInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
    }

    void init(Context context) {
        // Icon size and border width are converted from dp once, when the view is built.
        iconSize = DensityUtils.dpToPx(getContext(), 30.0F);
        replaceIcon = context.getResources().getDrawable(ResourceIds.DrawableIds.iv_magic_replace);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2.0F));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    //替换贴纸图片并记录其路径
    public void setSticker(Drawable drawable, String path) {
        setImageDrawable(drawable);
        // setStickerInfo must be called first, because the path is written into that object.
        stickerInfo.path = path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制替换图标
        if (replaceIcon != null) {
            // Centres the icon: a 200 px wide view with a 90 px icon gives left 55 and right 145.
            int left = (getWidth() - iconSize) / 2;
            int top = (getHeight() - iconSize) / 2;
            int right = left + iconSize;
            int bottom = top + iconSize;
            replaceIcon.setBounds(left, top,right, bottom);
            replaceIcon.draw(canvas);
        }

        //选中时绘制边框
        if (isSelected()) {
            // The border outlines the full view bounds and is drawn after the icon, so it sits on
            // top.
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }

    //当前贴纸的路径
    public String getLastStickerPath() {
        // Returns null before any texture info has been set.
        if (stickerInfo == null) {
            return null;
        }

        return stickerInfo.path;
    }
}
