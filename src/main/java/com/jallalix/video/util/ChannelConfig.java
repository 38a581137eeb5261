/*
 * Returns a fixed channel name and version code for the build.
 */
package com.jallalix.video.util;

public class ChannelConfig {
    public static String getChannelName()
    {
        return "A-tengxun";
    }
    public static int getVersionCode()
    {
        return 1260;
    }
}
