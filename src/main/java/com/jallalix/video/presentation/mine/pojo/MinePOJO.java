/*
 * Holds the data for the "mine" screen: the user, a validity flag, the statistics, and link labels
 * for messages, administration, likes, feedback, activity and the home page.
 */
package com.jallalix.video.presentation.mine.pojo;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 我的界面数据
 */
public class MinePOJO {
    public User user;
    public boolean isValidUser;
    public ArrayList<UserStatistic> statistics;
    public MineLabel message;
    public MineLabel administrators;
    public MineLabel like;
    public MineLabel feedback;
    public MineLabel activity;
    public MineLabel home;          //主页标签


    @Override
    public String toString() {
        // Serialises this object, with its nested user, statistics and labels, to JSON using a new
        // Gson instance on each call.
        return new Gson().toJson(this);
    }

    public class User {
        public String uid;
        public String nickname;
        public String avatar;
        public String slogan;
        public int gender;
    }

    public class UserStatistic {
        public String name;
        public int count;
        public String targetUri;
    }

    public class MineLabel {
        public String name;
        public String url;
        public String targetUri;
        public int notifyNum;
    }
}
