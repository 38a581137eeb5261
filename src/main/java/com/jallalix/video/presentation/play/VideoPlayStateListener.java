/*
 * Callback reporting a player and whether it is now playing.
 */
package com.jallalix.video.presentation.play;

import com.mx.velbetor.video.player.VideoPlayer;

public interface VideoPlayStateListener {
    void onPlayProgress(VideoPlayer videoPlayer, boolean playing);
}
