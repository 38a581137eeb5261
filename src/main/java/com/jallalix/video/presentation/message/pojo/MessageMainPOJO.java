package com.jallalix.video.presentation.message.pojo;

import java.util.ArrayList;

/**
 * A page of messages: the rows, the next page's url, and on the message tab the unread counters
 * of likes, comments and new fans, in that order.
 */
public class MessageMainPOJO {
    public Meta meta;
    public ArrayList<MessageItemPOJO> list;
    public ArrayList<UserStatistic> statistics;

    public static class Meta {
        public String next;
    }

    public static class UserStatistic {
        public String name;
        public int num;
        public String targetUri;
    }
}
