/*
 * Parcelable link for a piece of music: a name plus the inherited targetUri.
 */
package com.jallalix.video.card.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class MusicPOJO extends BaseTargetPOJO implements Parcelable {
    public String name;
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return "MusicPOJO{" +
                ", name='" + name + '\'' +
                '}';
    }



    /**
     * Reads name and then targetUri, the order writeToParcel uses; changing one side without the
     * other would swap the two strings.
     */
    protected MusicPOJO(Parcel in) {
        name = in.readString();
        targetUri = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(targetUri);
    }

    public MusicPOJO() {
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * empty array of the given size.
     */
    public static final Parcelable.Creator<MusicPOJO> CREATOR = new Parcelable.Creator<MusicPOJO>() {
        @Override
        public MusicPOJO createFromParcel(Parcel source) {
            return new MusicPOJO(source);
        }

        @Override
        public MusicPOJO[] newArray(int size) {
            return new MusicPOJO[size];
        }
    };
}
