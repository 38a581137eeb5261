package com.mx.velbetor.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.velbetor.video.player.MediaVideoPlayer;

/**
 * A video surface that owns its player: a TextureView inside a frame whose bottom padding keeps
 * the picture above the home tab bar. A tap on the video goes to the OnVideoClickListener.
 */
public class ExoVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface OnVideoClickListener {
        void onClick();
    }

    /** The player of this view; muting and URI setting on top of the MediaPlayer player. */
    public static class Player extends MediaVideoPlayer {
        private boolean mute;

        public void setVideoUri(Uri uri) {
            setPlayWhenReady(true);
            setDataSource(uri);
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }

        public boolean isMute() {
            return mute;
        }
    }

    private final Player player = new Player();
    private OnVideoClickListener clickListener;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player.init(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick();
            }
        });
    }

    public Player getPlayer() {
        return player;
    }

    /** Bottom padding in pixels. */
    public void setPading(int bottom) {
        setPadding(0, 0, 0, bottom);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        clickListener = listener;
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
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
