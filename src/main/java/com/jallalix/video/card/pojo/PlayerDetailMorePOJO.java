/*
 * Plain holder for two counters, comments and likes, both zero by default.
 */
package com.jallalix.video.card.pojo;

public class PlayerDetailMorePOJO {
    public int commentNum;//评论数
    public int likeNum;//点赞数
}
