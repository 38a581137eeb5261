/*
 * Parcelable share link: a url plus the inherited targetUri.
 */
package com.jallalix.video.card.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class SharePOJO extends BaseTargetPOJO implements Parcelable {
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Prints only the url.
     */
    @Override
    public String toString() {
        return "UserPOJO{" +
                ", url='" + url + '\'' +
                '}';
    }



    /**
     * Reads url and then targetUri, matching writeToParcel; both sides must change together.
     */
    protected SharePOJO(Parcel in) {
        url = in.readString();
        targetUri = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(targetUri);
    }

    public SharePOJO() {
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * empty array of the given size.
     */
    public static final Parcelable.Creator<SharePOJO> CREATOR = new Parcelable.Creator<SharePOJO>() {
        @Override
        public SharePOJO createFromParcel(Parcel source) {
            return new SharePOJO(source);
        }

        @Override
        public SharePOJO[] newArray(int size) {
            return new SharePOJO[size];
        }
    };
}
