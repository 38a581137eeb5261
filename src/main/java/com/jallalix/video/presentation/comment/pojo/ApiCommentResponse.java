package com.jallalix.video.presentation.comment.pojo;

import java.util.ArrayList;

import netlib.model.POJO.ApiListMetaPOJO;

/** One page of a video's comments (or of one comment's replies). */
public class ApiCommentResponse {
    public Header header;
    public ApiListMetaPOJO meta;
    public ArrayList<CommentPoJo> list;

    public static class Header {
        public int total;
    }

    /**
     * A comment row. level 1 is a comment, 2 a reply, 3 the "more replies" row, 4 a reply to a
     * reply; children_url pages its replies, pre_sub_url is the first page, kept for collapsing.
     */
    public static class CommentPoJo {
        public String id;
        public String uname;
        public String pname;
        public String avatar;
        public String content;
        public String ctime;
        public int level;
        public int count;
        public int currentChildCount;
        public String children_url;
        public String pre_sub_url;
        public boolean showBottomDivider;
        public boolean hide;

        public CommentPoJo(String id, String uname, String pname, String avatar, String content, String ctime, int level) {
            this.id = id;
            this.uname = uname;
            this.pname = pname;
            this.avatar = avatar;
            this.content = content;
            this.ctime = ctime;
            this.level = level;
        }

        public CommentPoJo(String id, String childrenUrl, int count, int level) {
            this.id = id;
            this.children_url = childrenUrl;
            this.pre_sub_url = childrenUrl;
            this.count = count;
            this.level = level;
        }
    }
}
