/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): DefaultDataSourceFactory: the context and user agent that media is read with.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
public class i {
    public final Context context;
    public final String userAgent;

    public i(Context context, String userAgent, g bandwidthMeter) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
