/*
 * Stand-in for the Weibo SDK's share message (com.sina.weibo.sdk.api.WeiboMultiMessage), called
 * under its shipped short field names: a = text part, b = image part.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject a;
    public ImageObject b;
}
