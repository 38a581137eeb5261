/*
 * Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk.auth.b = Oauth2AccessToken);
 * c() is the token string.
 */
package com.sina.weibo.sdk.auth;

public class b {
    private final String token;

    public b(String token) {
        this.token = token;
    }

    public String c() {
        return token;
    }
}
