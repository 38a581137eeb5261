/*
 * Holds the intent extra key under which music info travels between screens.
 */
package com.tencent.liteav.demo.shortvideo.editor;

public class BgmConfig {
    public static final String MUSIC_INFO_PARA_KEY = "musicInfo";
}
