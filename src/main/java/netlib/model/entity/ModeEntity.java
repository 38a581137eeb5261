/*
 * Adds ctime, detailUrl, demo and a ModeCover to the shared entity fields. describeContents is
 * inherited from BaseEntity and returns 0.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout is the BaseEntity fields, then ctime, detailUrl, demo and cover.
 */
public class ModeEntity extends BaseEntity implements Parcelable {

    public String ctime;
    public String detailUrl;
    public String demo;
    public ModeCover cover;

    /**
     * The public no-argument constructor lets callers build one field by field, leaving cover null
     * until set.
     */
    public ModeEntity() {
    }

    protected ModeEntity(Parcel in) {
        super(in);
        this.ctime = in.readString();
        this.detailUrl = in.readString();
        this.demo = in.readString();
        // A null cover written by writeParcelable reads back as null, and ModeCover's class loader
        // resolves its CREATOR.
        this.cover = in.readParcelable(ModeCover.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ctime);
        dest.writeString(detailUrl);
        dest.writeString(demo);
        dest.writeParcelable(cover, flags);
    }

    public static final Creator<ModeEntity> CREATOR = new Creator<ModeEntity>() {
        @Override
        public ModeEntity createFromParcel(Parcel in) {
            return new ModeEntity(in);
        }

        @Override
        public ModeEntity[] newArray(int size) {
            return new ModeEntity[size];
        }
    };
}
