/*
 * Holds a cover image's url with float height and width, and copies them through a Parcel in the
 * order height, width, url, which the protected constructor reads back in that same order.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CoverEntity implements Parcelable {

    public float height;
    public float width;
    public String url;

    /**
     * Being the only constructor, it means each instance starts from a Parcel.
     */
    protected CoverEntity(Parcel in) {
        height = in.readFloat();
        width = in.readFloat();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(height);
        dest.writeFloat(width);
        dest.writeString(url);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CoverEntity> CREATOR = new Parcelable.Creator<CoverEntity>() {
        @Override
        public CoverEntity createFromParcel(Parcel in) {
            return new CoverEntity(in);
        }

        @Override
        public CoverEntity[] newArray(int size) {
            return new CoverEntity[size];
        }
    };

}
