/*
 * Stand-in for the QQ Connect SDK entry (com.tencent.tauth.Tencent), which no registry serves.
 * QQ sign-in and sharing are not rebuilt. With no QQ client to hand over to, a login authorizes at
 * once: an open id of this app and a fresh access token "openid.nonce", which the backend stand-in reads.
 * A share with a title and a link is taken (kept in `shared`) and answers success; without them, a parameter error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {
    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String id = UUID.nameUUIDFromBytes((appId + "/" + activity.getPackageName()).getBytes()).toString().replace("-", "").toUpperCase();
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", id).put("expires_in", 7776000)
                    .put("access_token", id + "." + UUID.randomUUID().toString().replace("-", "")));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /** The shares QQ has taken, newest last: the params the app built. */
    public static final List<Bundle> shared = new ArrayList<>();

    /** QQ takes a share with a title and a link to open ({"ret":0}); without them it refuses: a parameter error. */
    private static void share(Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
            listener.onError(new UiError(-6, "title and targetUrl are required", null));
            return;
        }
        shared.add(params);
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    /** The session the user info request runs under. */
    public Object getQQToken() {
        return openId == null ? appId : appId + ":" + openId + ":" + accessToken;
    }
}
