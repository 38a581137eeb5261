/*
 * Callback invoked when a user drags the lyric view to a row.
 */
package com.tencent.liteav.demo.jallalix.music.impl;

/*
    歌词控件手动拖拽的回调
 */
public interface ILrcViewListener {

    void onLrcSeeked(int newPosition, LrcRow row);
}
