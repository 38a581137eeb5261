/*
 * Holds the logged-in user's token, profile and unread message count, read from and written to
 * JSON with Gson; empty input yields a default, logged-out instance.
 */
package com.jalmelio.authlib.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

public class UserAuthInfo {

    public String token = "";
    public UserInfo user;
    public String loginType;
    public int msgCount;

    public static UserAuthInfo fromJson(String json) {
        if(TextUtils.isEmpty(json)) {
            return new UserAuthInfo();
        }

        Gson gson = new Gson();
        return gson.fromJson(json, UserAuthInfo.class);
    }

    /**
     * Counts as logged in only when a user with a positive id exists and the token is non-empty; a
     * fresh or empty-JSON instance fails both tests.
     */
    public boolean isLogin() {
        return user != null && user.id > 0 && !TextUtils.isEmpty(token);
    }

    public boolean isLoginWithJalmelio() {
        return !TextUtils.isEmpty(loginType) && loginType.equals("mx");
    }

    /**
     * Returns a fresh default UserInfo instead of null, but does not store it in user.
     */
    public UserInfo getUser() {
        if(user == null) {
            return new UserInfo();
        }
        return user;
    }

    /**
     * Clamps the count to 0..99 for display, e.g. -3 gives 0 and 150 gives 99.
     */
    public String getMsgCountText() {
        int count = Math.max(msgCount, 0);
        return String.valueOf(msgCount > 99 ? 99 : count );
    }

    public class UserInfo {
        public int id;
        public String nickname = "游客";
        public String avatar = "";

        public boolean hasPhone;

        public String getAvatar() {
            return TextUtils.isEmpty(avatar) ? "http://images.example/06383760a475308bb84eb6cfaef9c63b5aecc750" : avatar;
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
