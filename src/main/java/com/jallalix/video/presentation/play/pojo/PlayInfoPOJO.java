/*
 * Play screen payload grouping the video, its menu entries and danmaku URLs.
 */
package com.jallalix.video.presentation.play.pojo;

public class PlayInfoPOJO{
  public VideoPOJO video;
  public PlayMenuItemPOJO menu;
  public DanmakuUrlPOJO danmaku;
}
