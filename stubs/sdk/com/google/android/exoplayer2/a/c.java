/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): DefaultTrackSelector.
 */
package com.google.android.exoplayer2.a;

import com.google.android.exoplayer2.a.a.a_2;
public class c {
    public c(a_2 trackSelectionFactory) {
    }
}
