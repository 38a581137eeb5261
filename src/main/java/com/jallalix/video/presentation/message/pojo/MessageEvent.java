package com.jallalix.video.presentation.message.pojo;

/**
 * What MessageCounter tells its observers: the message type that changed and how
 * (1: one more unread, 2: unread cleared), the codes MessageHeaderGridItemView.handleUnreadEvent takes.
 */
public class MessageEvent {
    public static final int EVENT_ADD = 1;
    public static final int EVENT_CLEAR = 2;
    public String messageActoin;
    public int event;

    public MessageEvent(String messageActoin, int event) {
        this.messageActoin = messageActoin;
        this.event = event;
    }
}
