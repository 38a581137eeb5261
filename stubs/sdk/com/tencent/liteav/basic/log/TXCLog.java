/*
 * Stand-in for the short-video SDK's log class (com.tencent.liteav.basic.log, closed LiteAV UGC
 * SDK, served by no registry): writes to android.util.Log.
 */
package com.tencent.liteav.basic.log;

import android.util.Log;

public class TXCLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
