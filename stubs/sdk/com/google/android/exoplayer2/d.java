/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): ExoPlayer and its EventListener (a). States: 1 idle, 2 buffering, 3 ready, 4 ended.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.l;
public interface d {
    interface a {
        void a();

        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a(ExoPlaybackException error);

        void a(j playbackParameters);

        void a(l trackGroups, com.google.android.exoplayer2.a.g trackSelections);

        void a(o timeline, Object manifest);
    }
}
