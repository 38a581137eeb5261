/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): DefaultBandwidthMeter.
 */
package com.google.android.exoplayer2.upstream;
public class g {
}
