/*
 * Plain mutable holder for one QQ or Qzone share; the share screen fills it and hands it to
 * SocialAuthManager.shareQQ.
 */
package com.library.auth.pojo;

import java.util.ArrayList;

/**
 * ShareRequest
 */
public class ShareRequest {
    /**
     * 分享标题
     */
    public String title;
    /**
     * 分享内容
     */
    public String content;
    /**
     * 分享目标的url
     */
    public String url;
    /**
     * 分享图片URL
     */
    public String imageUrl;

    public String extra;

    public String thumbUrl;

    public String coverUrl;
    /**
     * 分享类型
     */
    public int shareType;

    public int scene = 2;

    /**
     * For Qzone shares the share screen sets this, holding one image, instead of setting imageUrl.
     */
    public ArrayList<String> imageList;

    public String audioUrl;

    public String localPath;
}
