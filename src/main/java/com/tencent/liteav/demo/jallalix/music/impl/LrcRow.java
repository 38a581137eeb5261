package com.tencent.liteav.demo.jallalix.music.impl;

/** One lyric line: its time in ms, the time as written, and the text. */
public class LrcRow implements Comparable<LrcRow> {
    public String strTime;
    public long time;
    public String content;

    @Override
    public int compareTo(LrcRow another) {
        return Long.compare(time, another.time);
    }
}
