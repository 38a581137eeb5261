/*
 * The playback contract that ExoVideoPlayer and MediaVideoPlayer implement. Callers must call init
 * before anything else, because both implementations ignore setDataSource until their player
 * exists.
 */
package com.mx.velbetor.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;

/**
 * Media Player
 *
 */

public interface VideoPlayer {

    //设置播放监听
    void setPlayerListener(PlayerListener playerListener);

    //视频大小改变监听
    void setVideoSizeListener(VideoSizeListener videoSizeListener);

    void init(Context context);

    //设置view
    void setSurface(SurfaceTexture surface);

    //设置数据源
    void setDataSource(Uri dataSource);

    //设置surface准备后是否自动播放
    void setPlayWhenReady(boolean playWhenReady);

    void setLooping(boolean looping);

    //静音
    void setMute(boolean mute);

    //准备好后开始播放
    void start();

    //暂停播放
    void pause();

    //清除Surface
    void clearSurface(SurfaceTexture surface);

    //是否正在播放
    boolean isPlaying();

    /**
     * Both implementations return 1 when they have no player.
     */
    int getDuration();

    int getCurrentPosition();

    //释放
    void release();
}
