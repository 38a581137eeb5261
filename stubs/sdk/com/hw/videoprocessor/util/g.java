package com.hw.videoprocessor.util;

/**
 * Stand-in for VideoProcessor's (closed build, not served) progress listener, under the
 * obfuscated name the code calls: a(progress) with progress from 0 to 1.
 */
public interface g {
    void a(float progress);
}
