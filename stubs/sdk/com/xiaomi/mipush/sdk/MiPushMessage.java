/*
 * Stand-in for the MiPush SDK's message (com.xiaomi.mipush.sdk.MiPushMessage), which no registry
 * serves.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String title;
    private final String description;
    private final String content;

    public MiPushMessage(String messageId, String title, String description, String content) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getMessageId() { return messageId; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getContent() { return content; }
}
