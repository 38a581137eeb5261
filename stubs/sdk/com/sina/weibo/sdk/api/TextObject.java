/*
 * Stand-in for the Weibo SDK's text part (com.sina.weibo.sdk.api.TextObject), under its shipped
 * short field names: g = text, d_3 = title, a = action url.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String g;
    public String d_3;
    public String a;
}
