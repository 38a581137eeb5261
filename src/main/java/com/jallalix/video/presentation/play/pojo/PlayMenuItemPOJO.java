/*
 * Groups six named MenuItemPOJO entries for the play screen's menu.
 */
package com.jallalix.video.presentation.play.pojo;

public class PlayMenuItemPOJO {
    public MenuItemPOJO follow;
    public MenuItemPOJO join;
    public MenuItemPOJO del;
    public MenuItemPOJO accuse;
    public MenuItemPOJO publicly;
    public MenuItemPOJO share;
}
