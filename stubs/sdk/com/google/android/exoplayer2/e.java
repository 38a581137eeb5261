/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): ExoPlayerFactory.
 */
package com.google.android.exoplayer2;

import android.content.Context;
public class e {
    public static SimpleExoPlayer a(Context context, com.google.android.exoplayer2.a.c trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
