/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): AdaptiveTrackSelection.Factory.
 */
package com.google.android.exoplayer2.a.a;

import com.google.android.exoplayer2.upstream.g;
public class a_2 {
    public a_2(g bandwidthMeter) {
    }
}
