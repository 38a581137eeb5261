/*
 * Holds the settings for one background music edit: the chosen music entry, a start and end time,
 * and separate volume levels for the video's own sound and the music.
 */
package com.tencent.liteav.demo.shortvideo.editor.bgm.bean;

import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;

public class BgmEditInfo {
    /**
     * Stays null until setInfo is called, because the constructor sets only the two volumes.
     */
    private MusicPOJO mInfo;

    /**
     * Both times stay 0 until their setters run, which store values without range or ordering
     * checks.
     */
    private long mStartTime;
    private long mEndTime;
    private float mVideoVolume;
    private float mBgmVolume;

    public BgmEditInfo(float videoVolume, float bgmVolume) {
        this.mVideoVolume = videoVolume;
        this.mBgmVolume = bgmVolume;
    }

    public MusicPOJO getInfo() {
        return mInfo;
    }

    public void setInfo(MusicPOJO info) {
        this.mInfo = info;
    }

    public float getBgmVolume() {
        return mBgmVolume;
    }

    public void setBgmVolume(float bgmVolume) {
        this.mBgmVolume = bgmVolume;
    }

    public float getVideoVolume() {
        return mVideoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.mVideoVolume = videoVolume;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }
}
