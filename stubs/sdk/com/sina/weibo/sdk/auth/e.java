/*
 * Stand-in for the Weibo SDK's error message (com.sina.weibo.sdk.auth.e = WbConnectErrorMessage):
 * a() the message, b() the code as text.
 */
package com.sina.weibo.sdk.auth;

public class e {
    private final String code;
    private final String message;

    public e(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public String b() {
        return code;
    }
}
