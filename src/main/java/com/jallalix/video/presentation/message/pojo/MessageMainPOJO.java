package com.jallalix.video.presentation.message.pojo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page of messages: the rows, the next page's url, and on the message tab the unread counters
 * keyed by type (praise, comment, follow).
 */
public class MessageMainPOJO {
    public Meta meta;
    public ArrayList<MessageItemPOJO> list;
    public HashMap<String, UserStatistic> header;

    public static class Meta {
        public String next;
    }

    public static class UserStatistic {
        public String name;
        public int num;
        public String targetUri;
    }
}
