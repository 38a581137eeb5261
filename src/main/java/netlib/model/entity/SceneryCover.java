package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cover of a scenery shot or a user's work: url, then width and height as doubles.
 */
public class SceneryCover implements Parcelable {

    public String url;
    public double width;
    public double height;

    protected SceneryCover(Parcel in) {
        url = in.readString();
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

    public static final Creator<SceneryCover> CREATOR = new Creator<SceneryCover>() {
        @Override
        public SceneryCover createFromParcel(Parcel in) {
            return new SceneryCover(in);
        }

        @Override
        public SceneryCover[] newArray(int size) {
            return new SceneryCover[size];
        }
    };
}
