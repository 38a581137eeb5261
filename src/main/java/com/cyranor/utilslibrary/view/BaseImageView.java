package com.cyranor.utilslibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

/**
 * An overlay image (a sticker) shown over a video between a start and an end time: its source
 * path, size and rotation on screen, and for animated ones the frames and the current frame.
 */
public class BaseImageView extends AppCompatImageView {

    protected String mPath;
    protected long startTime;
    protected long endTime;
    protected int frameIndex;
    protected float rotateDegree;
    protected int viewWidth;
    protected int viewHeight;
    protected boolean animated;
    protected List<Bitmap> bitmaps;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getmPath() { return mPath; }
    public void setPath(String path) { mPath = path; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public float getRotateDegree() { return rotateDegree; }
    public void setRotateDegree(float rotateDegree) { this.rotateDegree = rotateDegree; }
    public int getViewWidth() { return viewWidth; }
    public void setViewWidth(int viewWidth) { this.viewWidth = viewWidth; }
    public int getViewHeight() { return viewHeight; }
    public void setViewHeight(int viewHeight) { this.viewHeight = viewHeight; }
    public boolean isAnimated() { return animated; }
    public void setAnimated(boolean animated) { this.animated = animated; }
    public List<Bitmap> getBitmaps() { return bitmaps; }
    public void setBitmaps(List<Bitmap> bitmaps) { this.bitmaps = bitmaps; }
    public int getFrameIndex() { return frameIndex; }

    /** Sets the current frame; past the last frame it starts over, so an animation loops. */
    public void setFrameIndex(int frameIndex) {
        int count = bitmaps == null ? 0 : bitmaps.size();
        this.frameIndex = count == 0 ? 0 : frameIndex % count;
    }
}
