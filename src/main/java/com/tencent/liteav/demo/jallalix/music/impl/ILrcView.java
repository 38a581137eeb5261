package com.tencent.liteav.demo.jallalix.music.impl;

import java.util.List;

/*
    歌词界面
 */
public interface ILrcView {

    /*
         设置歌词数据
        Param lrcRows 歌词数据
     */
    void setLrc(List<LrcRow> lrcRows);


    /*
         设置歌词跟随播放进度滚动显示
        Param time 歌曲当前播放时间 毫秒
     */
    void seekLrcToTime(long time);


    /*
         设置拖拽监听
     */
    public void setListener(ILrcViewListener mLrcViewListener);
}
