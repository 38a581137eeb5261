package com.jallalix.video.presentation.message.pojo;

/**
 * One row of a dialog. type is text, image, notice, info or timeline; data holds the JSON of a
 * notice or image; status 1 is sending, 2 is failed.
 */
public class DialogItem {
    public String type;
    public boolean sender;
    public String message;
    public long timestamp;
    public int status;
    public MessagePOJO.Author author;
    public String data;

    /** True for a message the signed-in user sent. */
    public boolean isSender() {
        return sender;
    }

    public String getType() {
        return type;
    }
}
