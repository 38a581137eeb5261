/*
 * Stand-in for the Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.a.a = SsoHandler).
 * With no Weibo client to hand over to, authorizing answers at once as cancelled.
 */
package com.sina.weibo.sdk.auth.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.d;

public class a {
    public a(Activity activity) {
    }

    /** authorize */
    public void a(d listener) {
        listener.a();
    }

    /** authorizeCallBack */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
