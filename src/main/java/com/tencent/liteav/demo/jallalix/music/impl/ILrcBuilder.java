package com.tencent.liteav.demo.jallalix.music.impl;

import java.util.List;

/*
    歌词构建
 */
public interface ILrcBuilder {

    /*
         解析歌词，得到用于显示的歌词列表
     */
    List<LrcRow> getLrcRows(String rawLrc);
}
