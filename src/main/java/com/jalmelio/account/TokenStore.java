/*
 * Persists the login token in the private SharedPreferences file "mx_account" under the key
 * "token". Writes use commit, so they finish before the method returns and a following getToken
 * sees the new value; JalmelioAccount treats any non-empty stored token as logged in.
 */
package com.jalmelio.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmelio.AppConfig;
import com.jalmelio.Logger;

/**
 * <p>
 * Token存储
 * <p>
 */

public class TokenStore {

    private static final String TAG = "";

    /**
     * 获取存储的token
     * @return 存储的token，未存储时为空字符串
     */
    public static String getToken() {
        SharedPreferences preferences = AppConfig.getApplication()
                .getSharedPreferences("mx_account", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        // The token value is masked in the log even in debug mode.
        Logger.debug(TAG, "get() token: ***");
        return token;
    }

    /**
     * 存储Token
     * @param value Token
     */
    public static void saveToken(String value) {
        Logger.debug(TAG, "save() token: ***");
            AppConfig.getApplication()
                    .getSharedPreferences("mx_account", Context.MODE_PRIVATE)
                    .edit()
                    .putString("token", value)
                    .commit();
    }


    /**
     * 清理Token
     */
    public static void clearToken() {
        Logger.debug(TAG, "clear()");
            // clear wipes the whole mx_account file, not only the token key.
            AppConfig.getApplication()
                    .getSharedPreferences("mx_account", Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit();
    }
}
