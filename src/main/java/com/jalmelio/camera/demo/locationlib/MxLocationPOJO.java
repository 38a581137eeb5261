/*
 * Parcelable holder for one location result: coordinates, city code, address, semantic name and an
 * optional list of nearby POIs.
 */
package com.jalmelio.camera.demo.locationlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MxLocationPOJO implements Parcelable {
    public double lat;
    public double lng;
    public String cityCode;
    public String addr;
    public String name;
    public List<MxPoiInfoPOJO> poi;

    /**
     * Field order here must match the Parcel constructor exactly, because Parcel data is read back
     * by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.cityCode);
        dest.writeString(this.addr);
        dest.writeString(this.name);
        // writeTypedList marks a null list so that createTypedArrayList returns null again. An
        // empty list comes back empty, so a missing list and an empty one stay distinct.
        dest.writeTypedList(this.poi);
    }

    public MxLocationPOJO() {
    }

    protected MxLocationPOJO(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.cityCode = in.readString();
        this.addr = in.readString();
        this.name = in.readString();
        this.poi = in.createTypedArrayList(MxPoiInfoPOJO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances when the object is read back from a Parcel, for
     * example out of an Intent or Bundle.
     */
    public static final Creator<MxLocationPOJO> CREATOR = new Creator<MxLocationPOJO>() {
        @Override
        public MxLocationPOJO createFromParcel(Parcel source) {
            return new MxLocationPOJO(source);
        }

        @Override
        public MxLocationPOJO[] newArray(int size) {
            return new MxLocationPOJO[size];
        }
    };
}
