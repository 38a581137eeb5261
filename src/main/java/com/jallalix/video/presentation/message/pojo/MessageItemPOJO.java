package com.jallalix.video.presentation.message.pojo;

import com.jallalix.video.common.pojo.UserPOJO;

/**
 * One row of the message lists: a dialog on the message tab, or a like, comment or new fan on
 * the detail screen. num is the dialog's unread count.
 */
public class MessageItemPOJO {
    public String nickname;
    public String content;
    public String text;
    public String ctime;
    public String avatar;
    public String cover_url;
    public String targetUri;
    public String userUri;
    public int num;
    public UserPOJO user;
}
