/*
 * Stand-in for the Getui push SDK entry (com.igexin.sdk.PushManager), which no registry serves.
 * No push server is reached: initialize starts the app's push service, the message service is
 * remembered, and tags and aliases are kept locally.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<?> intentService;
    private final List<String> tags = new ArrayList<>();
    private String alias;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        try {
            context.startService(new Intent(context, pushService));
        } catch (IllegalStateException ignored) {
            // background start not allowed: no push channel without a server anyway
        }
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
    }


    public int setTag(Context context, Tag[] tagList, String sn) {
        tags.clear();
        for (Tag tag : tagList) {
            tags.add(tag.getName());
        }
        return 0;
    }

    public boolean bindAlias(Context context, String alias, String sn) {
        this.alias = alias;
        return true;
    }
}
