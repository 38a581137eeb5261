/*
 * Holds the data for a user's home page: the tab configs and a header with the profile, cover,
 * follow, fans and message links, and statistics. The nested classes are inner, not static.
 */
package com.jallalix.video.presentation.mine.pojo;

import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.jallalix.video.common.pojo.UserPOJO;

import java.util.ArrayList;

/**
 * 用户个人首页的数据
 */
public class MineHomePOJO {
    public ArrayList<TabConfig> tabs;
    public Header header;

    public class TabConfig {
        public String type;
        public String title;
        public String url;

        public String getType() {
            // A null type reads as "", so callers can compare the result without checking for
            // null.
            return type == null ? "" : type;
        }
    }

    public class Header {
        public UserPOJO user;
        public UniversalImagePOJO cover;
        public UrlConfig follow;
        public UrlConfig fans;
        public UrlConfig message;
        public ArrayList<UserStatistic> statistics;
    }

    public class UrlConfig {
        public String url;
    }

    public class UserStatistic {
        public String name;
        public int count;
        public String targetUri;
    }
}
