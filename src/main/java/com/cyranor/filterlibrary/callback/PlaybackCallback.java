/*
 * Callback for playback events: start, a seek to a given time, and stop.
 */
package com.cyranor.filterlibrary.callback;

public interface PlaybackCallback {

    void onStart();

    void onSeek(long seekTime);

    void onStop();
}
