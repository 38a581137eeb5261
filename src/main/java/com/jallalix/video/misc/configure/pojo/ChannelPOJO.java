/*
 * Plain data holder for one channel entry: its URL, title and type strings, a data type code and a
 * login flag.
 */
package com.jallalix.video.misc.configure.pojo;

public class ChannelPOJO {
    public String url, title, type;
    public int dataType;
    public boolean needLogin;
}
