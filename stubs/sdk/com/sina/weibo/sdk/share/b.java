/*
 * Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share.b = WbShareHandler).
 * Sharing is not rebuilt: with no Weibo client to hand the message to, the result delivered back
 * through a(Intent, callback) is a cancel.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class b {
    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    /** registerApp */
    public boolean a() {
        return true;
    }

    /** shareMessage: no client takes the message, so the activity gets the (cancel) result intent. */
    public void a(WeiboMultiMessage message, boolean clientOnly) {
        activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** doResultIntent */
    public void a(Intent intent, a callback) {
        callback.b();
    }
}
