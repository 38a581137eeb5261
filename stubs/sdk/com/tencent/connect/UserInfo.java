/*
 * Stand-in for the QQ Connect SDK's user-info request (com.tencent.connect.UserInfo). No QQ
 * session can exist here, so the request answers as cancelled.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;

public class UserInfo {
    public UserInfo(Context context, Object token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
