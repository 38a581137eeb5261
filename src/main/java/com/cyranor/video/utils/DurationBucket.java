/*
 * Maps a duration to a text bucket label, using buckets 30 wide from 0 to 180 whose upper bound is
 * inclusive.
 */
package com.cyranor.video.utils;

/**
 * 时长分段
 */
public class DurationBucket {

    public static String rangeOf(long duration) {
        // Zero and negative values also land here; 30 gives "(0_30]", 31 gives "(30_60]" and 181
        // gives "180+".
        if (duration <= 30) {
            return "(0_30]";
        } else if (duration <= 60) {
            return "(30_60]";
        } else if (duration <= 90) {
            return "(60_90]";
        } else if (duration <= 120) {
            return "(90_120]";
        } else if (duration <= 150) {
            return "(120_150]";
        } else if (duration <= 180) {
            return "(150_180]";
        } else {
            return "180+";
        }
    }

}
