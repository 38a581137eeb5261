package com.getui.pojo;

/**
 * A pushed message: what it is about (action), where a tap leads (uri), whom it is for (uid) and
 * the notification it shows.
 */
public class YouthPushMessage {
    public String action;
    public String uri;
    public int uid;
    public int notifyId;
    public String title;
    public String desc;
}
