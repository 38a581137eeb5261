/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): TrackSelectionArray.
 */
package com.google.android.exoplayer2.a;
public class g {
}
