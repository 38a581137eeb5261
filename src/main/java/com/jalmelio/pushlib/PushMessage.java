/*
 * Carries one push message's fields and converts them to and from a Bundle, so a message can
 * travel as broadcast extras; fromBundle and toBundle use the same five keys.
 */
package com.jalmelio.pushlib;

import android.os.Bundle;

/**
 * A push message as it travels in the "com.jalmelio.pushlib.message" broadcast.
 */
public class PushMessage {
    public String messageId;
    public String title;
    public String description;
    public String content;
    /** passthrough, clicked or arrived */
    public String type;

    public static PushMessage fromBundle(Bundle bundle) {
        PushMessage message = new PushMessage();
        // A null bundle yields a message whose fields are all null, and a missing key leaves its
        // field null.
        if (bundle != null) {
            message.messageId = bundle.getString("messageId");
            message.title = bundle.getString("title");
            message.description = bundle.getString("description");
            message.content = bundle.getString("content");
            message.type = bundle.getString("type");
        }
        return message;
    }

    /**
     * The keys written here must match the ones fromBundle reads.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("content", content);
        bundle.putString("type", type);
        return bundle;
    }
}
