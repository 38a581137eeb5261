/*
 * Gathers static entry points that host code calls for login state, account screens, logout and
 * the token, and passes each call on to AuthManager, AuthRepository, TokenStore or an activity.
 */
package com.jalmelio.authlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalmelio.account.TokenStore;
import com.jalmelio.authlib.account.activities.AccountMainActivity;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;

/**
 * 登录的外部接口
 */

public class AuthFacade {
    public static boolean isLoggedIn(Context context) {
        return AuthManager.getInstance(context).getAuthInfo().isLogin();
    }

    public static void startAccountMain(Activity activity, String from) {
        Intent intent = new Intent(activity, AccountMainActivity.class);
        // A null or empty source is sent as "other".
        intent.putExtra("from", TextUtils.isEmpty(from) ? "other" : from);
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The result returns to the caller's onActivityResult with request code 100.
        activity.startActivityForResult(intent, 100);
    }

    public static void startLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void logout(Context context) {
        // Logout clears both the token in TokenStore and the repository's session.
        TokenStore.clearToken();
        AuthRepository.getInstance(context).logout();
    }

    public static String getToken() {
        return AuthManager.getInstance().getToken();
    }

    /**
     * 获取用户信息
     */
    public static UserAuthInfo getUserAuthInfo(Context mContext) {
        return AuthManager.getInstance(mContext).getAuthInfo();
    }

    public static void openProfile(Context context) {
        // Started from a plain Context, and no NEW_TASK flag is added here.
        context.startActivity(new Intent(context, ProfileActivity.class));
    }
}
