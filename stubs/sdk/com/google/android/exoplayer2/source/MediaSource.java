/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): MediaSource, the thing a player prepares: a uri read through a data source factory.
 */
package com.google.android.exoplayer2.source;
public interface MediaSource {
    android.net.Uri getUri();

    com.google.android.exoplayer2.upstream.i getDataSourceFactory();

    boolean isLooping();
}
