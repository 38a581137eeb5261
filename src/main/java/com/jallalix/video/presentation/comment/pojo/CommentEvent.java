package com.jallalix.video.presentation.comment.pojo;

/** Sent through EventHub after a comment is posted: the video and its new comment total. */
public class CommentEvent {
    public String proId;
    public int totalComment;

    public CommentEvent(String proId, int totalComment) {
        this.proId = proId;
        this.totalComment = totalComment;
    }
}
