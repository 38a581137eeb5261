/*
 * Video view that owns one player, gives it the surface of an inner TextureView, and sizes that
 * TextureView to the video's aspect ratio inside the padded area. Size changes from the player
 * trigger a relayout, and onMeasure then derives the bottom padding from videoBottom and fits the
 * video. The surface goes to the player when it becomes available and is cleared when it is
 * destroyed.
 */
package com.mx.velbetor.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.velbetor.video.player.ExoVideoPlayer;
import com.mx.velbetor.video.player.VideoPlayer;
import com.mx.velbetor.video.player.VideoSizeListener;

/**
 * 视频播放 view: 持有一个 ExoVideoPlayer, 把自己的 TextureView 交给它显示, 按视频宽高比居中缩放。
 * 点击回调给 OnVideoClickListener。播放器由使用者在页面销毁时 release。
 */
public class ExoVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, VideoSizeListener {

    public interface OnVideoClickListener {
        void onClick();
    }

    private final TextureView textureView;
    private final VideoPlayer player = new ExoVideoPlayer();
    private int videoWidth, videoHeight;
    /** 视频区域下边的 y (如底部 tab 分隔线的下边), -1 为不限 */
    private int videoBottom = -1;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player.init(context);
        player.setVideoSizeListener(this);
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /** 视频区域止于 bottom (如底部 tab 分隔线的下边): 底部留出 view 高度减去它, 不小于 0; bottom <= 0 (首页尚未布局) 不留 */
    public void setPading(int bottom) {
        // Non-positive values are stored as -1, which makes onMeasure keep the current padding.
        videoBottom = bottom > 0 ? bottom : -1;
        // Clears padding left by an earlier bottom, because onMeasure does not change it while
        // videoBottom is -1.
        if (bottom <= 0) setPadding(0, 0, 0, 0);
        requestLayout();
    }

    public void setOnVideoClickListener(final OnVideoClickListener listener) {
        // A null listener removes click handling.
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1920 px tall spec with videoBottom 1800 leaves 120 px of bottom padding, and
        // a bottom beyond the view height gives 0.
        int padding = videoBottom < 0 ? getPaddingBottom() : Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - videoBottom);
        // Applied before super.onMeasure so the children are measured inside the new padding.
        if (padding != getPaddingBottom()) setPadding(0, 0, 0, padding);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Without a known video size or free space, the TextureView keeps the MATCH_PARENT size
        // that super gave it.
        if (videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) return;
        // 保持视频宽高比, 尽量占满
        if ((long) videoWidth * h > (long) videoHeight * w) {
            // The video is wider than the area, so width is kept and height scaled: a 1920x1080
            // video in a 1080x1800 area gives 1080x607.
            h = (int) ((long) w * videoHeight / videoWidth);
        } else {
            // Otherwise height is kept and width scaled. The long casts keep the products from
            // overflowing int.
            w = (int) ((long) h * videoWidth / videoHeight);
        }
        // Only the TextureView is remeasured. The view's own size stays as super measured it, and
        // CENTER gravity centres the smaller video.
        textureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        player.clearSurface(surface);
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
