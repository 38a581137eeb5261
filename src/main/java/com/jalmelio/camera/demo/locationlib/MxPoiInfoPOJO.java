/*
 * Parcelable record for one point of interest: coordinates, address, uid, name and tag, written
 * and read in the same fixed order.
 */
package com.jalmelio.camera.demo.locationlib;

import android.os.Parcel;
import android.os.Parcelable;

public class MxPoiInfoPOJO implements Parcelable {

    public double latitude;
    public double longitude;
    public String address;
    public String uid;
    public String name;
    public String tag;

    /**
     * Any of the strings may be null, since writeString and readString carry null through
     * unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.tag);
    }

    public MxPoiInfoPOJO() {
    }

    /**
     * Reads the six values in exactly the order writeToParcel wrote them. Reordering either side
     * shifts every later field.
     */
    protected MxPoiInfoPOJO(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.tag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * MxLocationPOJO passes this to createTypedArrayList to rebuild its poi list.
     */
    public static final Creator<MxPoiInfoPOJO> CREATOR = new Creator<MxPoiInfoPOJO>() {
        @Override
        public MxPoiInfoPOJO createFromParcel(Parcel source) {
            return new MxPoiInfoPOJO(source);
        }

        @Override
        public MxPoiInfoPOJO[] newArray(int size) {
            return new MxPoiInfoPOJO[size];
        }
    };
}
