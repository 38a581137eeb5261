/*
 * Parcelable link for an activity, holding an id and a name plus the targetUri inherited from
 * BaseTargetPOJO.
 */
package com.jallalix.video.card.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class ActivityPOJO extends BaseTargetPOJO implements Parcelable {
    public String id;
    public String name;

    /**
     * Prints only the name; the id is left out.
     */
    @Override
    public String toString() {
        return "ActivityPOJO{" +
                ", name='" + name + '\'' +
                '}';
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name and targetUri in that order. The Parcel constructor reads them back in the
     * same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(targetUri);
    }

    public ActivityPOJO() {
    }

    protected ActivityPOJO(Parcel in) {
        id = in.readString();
        name = in.readString();
        targetUri = in.readString();
    }

    public static final Creator<ActivityPOJO> CREATOR = new Creator<ActivityPOJO>() {
        @Override
        public ActivityPOJO createFromParcel(Parcel source) {
            return new ActivityPOJO(source);
        }

        @Override
        public ActivityPOJO[] newArray(int size) {
            return new ActivityPOJO[size];
        }
    };
}
