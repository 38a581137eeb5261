/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): ExtractorMediaSource, one media file at a uri.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.i;
public class c implements MediaSource {
    private final Uri uri;
    private final i dataSourceFactory;

    /**
     * Unlike ExtractorMediaSource, load errors never reach eventListener, and extractorsFactory is
     * ignored.
     */
    public c(Uri uri, i dataSourceFactory, com.google.android.exoplayer2.extractor.c extractorsFactory,
             Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public i getDataSourceFactory() {
        return dataSourceFactory;
    }

    public boolean isLooping() {
        return false;
    }
}
