/*
 * Holds a mode cover's url with double width and height, parcelled as url, width, height and read
 * back in that order by the protected constructor.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ModeCover implements Parcelable {

    public String url;
    public double width;
    public double height;


    protected ModeCover(Parcel in) {
        url = in.readString();
        // These are doubles here, unlike CoverEntity's floats, so readDouble must pair with
        // writeDouble or the bytes misalign.
        width = in.readDouble();
        height = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeDouble(width);
        dest.writeDouble(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModeCover> CREATOR = new Creator<ModeCover>() {
        @Override
        public ModeCover createFromParcel(Parcel in) {
            return new ModeCover(in);
        }

        @Override
        public ModeCover[] newArray(int size) {
            return new ModeCover[size];
        }
    };
}
