/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): TrackGroupArray.
 */
package com.google.android.exoplayer2.source;
public class l {
}
