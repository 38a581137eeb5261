/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): DefaultExtractorsFactory.
 */
package com.google.android.exoplayer2.extractor;
public class c {
}
