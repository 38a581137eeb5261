/*
 * Receives first-frame and playback-completion events from a VideoPlayer.
 */
package com.mx.velbetor.video.player;

public interface PlayerListener {
    void onFirstFrame();

    void onCompletion();
}
