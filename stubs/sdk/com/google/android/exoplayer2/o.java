/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): Timeline.
 */
package com.google.android.exoplayer2;
public class o {
}
