/*
 * Holds the get and send strings used for danmaku requests.
 */
package com.jallalix.video.presentation.play.pojo;

public class DanmakuUrlPOJO {
    public String get;
    public String send;
}
