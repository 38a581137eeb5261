/*
 * Holds a listed user and writes it to and reads it from a Parcel so it can pass between
 * components. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, targetUri between relation and gender; a new field has to be added at the same place in
 * both, or every later value is read into the wrong field.
 */
package com.jallalix.video.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

/** A user as the server lists it; relation is the follow state (0 none, 1 following). */
public class UserPOJO extends BaseTargetPOJO implements Parcelable {
    public int uid;
    public String avatar;
    public String nickname;
    public String slogan;
    public int relation;
    /** 0 unknown, 1 male, 2 female. */
    public int gender;

    public UserPOJO() {
    }

    protected UserPOJO(Parcel in) {
        uid = in.readInt();
        avatar = in.readString();
        nickname = in.readString();
        slogan = in.readString();
        relation = in.readInt();
        targetUri = in.readString();
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeString(slogan);
        dest.writeInt(relation);
        dest.writeString(targetUri);
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild parcelled UserPOJO objects and arrays.
     */
    public static final Creator<UserPOJO> CREATOR = new Creator<UserPOJO>() {
        @Override
        public UserPOJO createFromParcel(Parcel in) {
            return new UserPOJO(in);
        }

        @Override
        public UserPOJO[] newArray(int size) {
            return new UserPOJO[size];
        }
    };
}
