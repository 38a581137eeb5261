/*
 * Video data read by DanmakuInfoView for counts, like state, author and the viewer and liker list
 * URLs, plus nested share and file info.
 */
package com.jallalix.video.presentation.play.pojo;

import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.jallalix.video.common.pojo.UserPOJO;

/**
 * 视频
 */
public class VideoPOJO {
    public String id;
    public UniversalImagePOJO cover;
    public UserPOJO author;
    /**
     * Stored as an int; DanmakuInfoView widens it to long before formatting.
     */
    public int ctime;
    public String desc;
    public int pageview;
    public String viewUserApi;
    /**
     * DanmakuInfoView changes this locally when the like state toggles.
     */
    public int likeNum;
    public String likeUserApi;
    public boolean isLike;
    public String video;
    public Info ext_info;

    public class SharePOJO {
        public String url;
    }

    public SharePOJO share;

    public class Info {
        public float duration;
        public int width;
        public int height;
        public int frames;
        public int filesize;
    }

    public int uid;
}
