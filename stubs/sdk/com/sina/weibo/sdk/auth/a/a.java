/*
 * Stand-in for the Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.a.a = SsoHandler).
 * With no Weibo client to hand over to, authorizing answers at once with a token of its own making,
 * "uid.nonce" (uid: this app's), which the backend stand-in reads.
 */
package com.sina.weibo.sdk.auth.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.b;
import com.sina.weibo.sdk.auth.d;

import java.util.UUID;

public class a {
    private final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** authorize */
    public void a(d listener) {
        long uid = 5000000000L + (activity.getPackageName().hashCode() & 0x7fffffffL);
        listener.a(new b(uid + "." + UUID.randomUUID().toString().replace("-", "")));
    }

    /** authorizeCallBack */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
