/*
 * Stand-in for the QQ Connect SDK's user-info request (com.tencent.connect.UserInfo). The profile
 * of a signed-in session (Tencent.getQQToken) is made here from its open id; without one, cancelled.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final String[] session;

    public UserInfo(Context context, Object token) {
        session = String.valueOf(token).split(":");
    }

    public void getUserInfo(IUiListener listener) {
        if (session.length < 3) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户" + session[1].substring(0, 4))
                    .put("gender", "男").put("province", "").put("city", "").put("figureurl_qq_1", "").put("figureurl_qq_2", ""));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
