/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): LoopingMediaSource, its child source played over and over.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.i;
public class d implements MediaSource {
    private final MediaSource child;

    public d(MediaSource child) {
        this.child = child;
    }

    public Uri getUri() {
        return child.getUri();
    }

    public i getDataSourceFactory() {
        return child.getDataSourceFactory();
    }

    public boolean isLooping() {
        return true;
    }
}
