package com.jallalix.video.presentation.play.pojo;

/**
 * One entry of the play menu; PlayMenuItemPOJO holds six of these.
 */
public class MenuItemPOJO {
    public String title;
    public String uri;
    public int status;
    public String cancel;
    public String task;
    public String todo;
}
