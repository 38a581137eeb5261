/*
 * Holds a background-music template entry that travels between Android components as a Parcel. The
 * BaseEntity fields come first, then playurl, duration and selected, and the protected constructor
 * reads them back in the same order that writeToParcel writes them.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BGMTemplateEntity extends BaseEntity implements Parcelable {

    public String playurl;
    public long duration;
    public boolean selected;
    /**
     * Not written by writeToParcel, so a copy rebuilt from a Parcel always has isPlay false.
     */
    public boolean isPlay;

    protected BGMTemplateEntity(Parcel in) {
        super(in);
        playurl = in.readString();
        duration = in.readLong();
        selected = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(playurl);
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BGMTemplateEntity> CREATOR = new Creator<BGMTemplateEntity>() {
        @Override
        public BGMTemplateEntity createFromParcel(Parcel in) {
            return new BGMTemplateEntity(in);
        }

        @Override
        public BGMTemplateEntity[] newArray(int size) {
            return new BGMTemplateEntity[size];
        }
    };
}
