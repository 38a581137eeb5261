/*
 * Holds one item of a user's product collection. It can be passed between Android components as a
 * Parcelable, with the fields written and read back in a fixed order.
 */
package com.jallalix.video.presentation.mine.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import netlib.model.entity.ModeCover;

/**
 * 个人作品集bean
 */
public class MineProductInfo implements Parcelable {
    public int uid;
    public String id;
    public ModeCover cover;
    public int status;
    public String video_url;

    /**
     * Fields are read in the exact order writeToParcel writes them: cover, id, status, uid,
     * video_url. Reordering either side corrupts every field that follows.
     */
    protected MineProductInfo(Parcel in) {
        cover = in.readParcelable(ModeCover.class.getClassLoader());
        id = in.readString();
        status = in.readInt();
        uid = in.readInt();
        video_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cover, flags);
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeInt(uid);
        dest.writeString(video_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected parcel constructor and sizes arrays for the
     * framework.
     */
    public static final Creator<MineProductInfo> CREATOR = new Creator<MineProductInfo>() {
        @Override
        public MineProductInfo createFromParcel(Parcel in) {
            return new MineProductInfo(in);
        }

        @Override
        public MineProductInfo[] newArray(int size) {
            return new MineProductInfo[size];
        }
    };
}
