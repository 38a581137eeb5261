/*
 * Stand-in for the Weibo SDK's sign-in listener, called under its shipped short name
 * (com.sina.weibo.sdk.auth.d = WbAuthListener): a(b) success, a(e) failure, a() cancel.
 */
package com.sina.weibo.sdk.auth;

public interface d {
    void a(b token);

    void a(e error);

    void a();
}
