package com.tencent.liteav.demo.youyoung.music.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A music track. duration is in ms for local tracks and in s for online ones, as served.
 */
public class MusicPOJO implements Serializable {
    public String id;
    public String name;
    public String artist;
    @SerializedName(value = "file", alternate = "url")
    public String file;
    @SerializedName(value = "avatar", alternate = "icon")
    public String avatar;
    public String lrc;
    public String musicChannel;
    public int duration;
    public int chorus;

    @Override
    public String toString() {
        return "MusicPOJO{id=" + id + ", name=" + name + ", file=" + file + ", duration=" + duration + "}";
    }
}
