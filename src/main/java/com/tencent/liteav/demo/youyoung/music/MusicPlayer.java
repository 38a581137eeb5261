/*
 * Previews one audio file at a time through a single static MediaPlayer. play releases any current
 * player, prepares the new path asynchronously, and starts it looping once prepared. stop releases
 * it. Both are synchronized on the class, so switches don't interleave.
 */
package com.tencent.liteav.demo.youyoung.music;

import android.media.MediaPlayer;

/**
 * Previews one track at a time: play stops the last one first.
 */
public class MusicPlayer {
    private static MediaPlayer sPlayer;

    public static synchronized void play(String path) {
        stop();
        try {
            sPlayer = new MediaPlayer();
            sPlayer.setDataSource(path);
            sPlayer.setLooping(true);
            sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            sPlayer.prepareAsync();
        } catch (Exception e) {
            // If the data source or setup throws, the half-built player is released and nothing
            // plays.
            stop();
        }
    }

    public static synchronized void stop() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }
}
