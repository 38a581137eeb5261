/*
 * Data for one Huati search result: id, name, cover image, total count and the targetUri inherited
 * from BaseTargetPOJO. It implements Parcelable so it can be written to and rebuilt from a Parcel.
 */
package com.jallalix.video.presentation.search.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class HuatiPOJO extends BaseTargetPOJO implements Parcelable{
    public String id;
    public String name;
    public UniversalImagePOJO cover;
    public int totalCount;

    /**
     * Reads in exactly the order writeToParcel writes: id, name, targetUri, totalCount, cover.
     * Changing the order on one side only misreads every field after the change.
     */
    protected HuatiPOJO(Parcel in) {
        id = in.readString();
        name = in.readString();
        targetUri = in.readString();
        totalCount = in.readInt();
        // Uses UniversalImagePOJO's class loader so the nested parcelable's class can be resolved.
        cover = in.readParcelable(UniversalImagePOJO.class.getClassLoader());
    }

    public static final Creator<HuatiPOJO> CREATOR = new Creator<HuatiPOJO>() {
        @Override
        public HuatiPOJO createFromParcel(Parcel in) {
            return new HuatiPOJO(in);
        }

        @Override
        public HuatiPOJO[] newArray(int size) {
            return new HuatiPOJO[size];
        }
    };

    /**
     * No-arg constructor for building instances field by field instead of from a Parcel.
     */
    public HuatiPOJO() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(targetUri);
        dest.writeInt(totalCount);
        // Passes the caller's flags on so the nested cover is written with the same flags.
        dest.writeParcelable(cover, flags);
    }
}
