/*
 * Receives the video's width and height each time a player reports a new size.
 */
package com.mx.velbetor.video.player;

public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height);
}
