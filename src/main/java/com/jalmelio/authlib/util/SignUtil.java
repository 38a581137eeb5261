/*
 * Builds a request signature by joining labels, the token, the timestamp and a fixed suffix, then
 * returning the result of StringUtils.md5 on that text.
 */
package com.jalmelio.authlib.util;

import android.util.Log;

import com.jallalix.video.util.StringUtils;

public class SignUtil {
    public static String sign(String pToken, String timestamp) {
        // A null token is signed as empty. For example, token "ab" and timestamp "123" give
        // "tokenabtimestamp123" followed by the suffix.
        pToken = (pToken == null ? "" : pToken);
        Log.i("double","timestamp======="+timestamp);
        String raw = "token" + pToken + "timestamp" + timestamp + "SIGN_SALT_PLACEHOLDER";
        String hash = StringUtils.md5(raw);
        Log.i("double","hou======timestamp======="+hash);
        return hash;
    }
}
