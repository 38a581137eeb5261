/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer, obfuscated build): Util (getUserAgent).
 */
package com.google.android.exoplayer2.b;

import android.content.Context;
import android.os.Build;
public class s {
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.4";
    }
}
