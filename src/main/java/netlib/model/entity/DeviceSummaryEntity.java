/*
 * Bundles fifteen device summary values into one Parcelable. writeToParcel and the public Parcel
 * constructor walk the fields in their declaration order: twelve as strings, vcode and sdk as ints
 * and install as a long. The two must change together.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSummaryEntity implements Parcelable {

    /**
     * Leaves every field at its Java default, null for strings and 0 for numbers, for the caller
     * to fill in.
     */
    public DeviceSummaryEntity() {
    }
    public String imei;

    public String imsi;

    public String mac;

    public String androidId;

    public String ver;

    public int vcode;

    public String net;

    public String model;

    public String manufacturer;

    public String dpi;

    public String release;

    public int sdk;

    public long install;

    public String channel;

    public String subChannel;


    /**
     * Public, unlike the other entities' Parcel constructors, so callers may also build one
     * directly from a Parcel positioned at these values.
     */
    public DeviceSummaryEntity(Parcel in) {
        imei = in.readString();
        imsi = in.readString();
        mac = in.readString();
        androidId = in.readString();
        ver = in.readString();
        vcode = in.readInt();
        net = in.readString();
        model = in.readString();
        manufacturer = in.readString();
        dpi = in.readString();
        release = in.readString();
        sdk = in.readInt();
        install = in.readLong();
        channel = in.readString();
        subChannel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(imsi);
        dest.writeString(mac);
        dest.writeString(androidId);
        dest.writeString(ver);
        dest.writeInt(vcode);
        dest.writeString(net);
        dest.writeString(model);
        dest.writeString(manufacturer);
        dest.writeString(dpi);
        dest.writeString(release);
        dest.writeInt(sdk);
        // install goes as a full 64-bit long, and readLong must match it, since reading an int
        // here would misalign channel and subChannel.
        dest.writeLong(install);
        dest.writeString(channel);
        dest.writeString(subChannel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeviceSummaryEntity> CREATOR = new Parcelable.Creator<DeviceSummaryEntity>() {
        @Override
        public DeviceSummaryEntity createFromParcel(Parcel in) {
            return new DeviceSummaryEntity(in);
        }

        @Override
        public DeviceSummaryEntity[] newArray(int size) {
            return new DeviceSummaryEntity[size];
        }
    };

}
