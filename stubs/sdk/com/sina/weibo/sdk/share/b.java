/*
 * Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share.b = WbShareHandler).
 * Sharing is not rebuilt: no Weibo client posts the message. The stand-in takes a message that has
 * text or an image and keeps it; the result comes back, as from a client, in an intent to the
 * sharing activity, which hands it to a(Intent, callback).
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

public class b {
    /** The messages Weibo has taken, newest last. */
    public static final List<WeiboMultiMessage> shared = new ArrayList<>();
    private static final String RESULT = "weibo_share_result";
    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    /** registerApp */
    public boolean a() {
        return true;
    }

    /** shareMessage: the result (0 posted, 2 refused: nothing to post) goes back to the activity as a new intent. */
    public void a(WeiboMultiMessage message, boolean clientOnly) {
        boolean post = message.a != null && !TextUtils.isEmpty(message.a.g) || message.b != null;
        if (post) {
            shared.add(message);
        }
        activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(RESULT, post ? 0 : 2));
    }

    /** doResultIntent: 0 success, 2 failure; an intent without a result is a cancel. */
    public void a(Intent intent, a callback) {
        int result = intent.getIntExtra(RESULT, 1);
        if (result == 0) {
            callback.a();
        } else if (result == 2) {
            callback.c();
        } else {
            callback.b();
        }
    }
}
