/*
 * One danmaku entry holding a uid, a desc string and a currentTime value.
 */
package com.jallalix.video.presentation.play.pojo;

public class DanmakuPOJO {
    public String uid;
    public String desc;
    public long currentTime;
}
