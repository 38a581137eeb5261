/*
 * Holds one image's description, its URL, pixel size, type, title, corner setting, format and GIF
 * auto-play flag, and lets it be passed through an Android Parcel. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order, because a Parcel stores values by
 * position, not by name.
 */
package netlib.image;

import android.os.Parcel;
import android.os.Parcelable;

public class UniversalImagePOJO implements Parcelable {
    public String url;
    public int width;
    public int height;
    public int type;
    public String title;
    public Object corner; //圆角
    public String format;
    public boolean autoPlay; //gif是否自动播放

    @Override
    public String toString() {
        return "UniversalImagePOJO{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", corner=" + corner +
                ", format=" + format +
                ", autoPlay=" + autoPlay +
                '}';
    }

    public UniversalImagePOJO() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: url, title, type, width, height,
     * corner, format, autoPlay. Reordering either side shifts every later value.
     */
    protected UniversalImagePOJO(Parcel in) {
        url = in.readString();
        title = in.readString();
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // corner is an untyped Object, so it goes through readValue/writeValue. This only works
        // for types that Parcel.writeValue supports; any other type makes writing throw a
        // RuntimeException.
        this.corner = in.readValue(UniversalImagePOJO.class.getClassLoader());
        this.format = in.readString();
        this.autoPlay = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeValue(this.corner);
        dest.writeString(this.format);
        // Parcel has no boolean writer here, so the flag is stored as byte 1 or 0, and any
        // non-zero byte reads back as true.
        dest.writeByte((byte) (this.autoPlay ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays when it unparcels them.
     */
    public static final Parcelable.Creator<UniversalImagePOJO> CREATOR = new Parcelable.Creator<UniversalImagePOJO>() {
        @Override
        public UniversalImagePOJO createFromParcel(Parcel source) {
            return new UniversalImagePOJO(source);
        }

        @Override
        public UniversalImagePOJO[] newArray(int size) {
            return new UniversalImagePOJO[size];
        }
    };
}
