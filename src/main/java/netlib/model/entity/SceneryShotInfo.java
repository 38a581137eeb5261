/*
 * Holds one scenery shot with url, id, mini, a selected flag and a ModeCover. Unlike most entities
 * here it does not extend BaseEntity, so its parcel starts directly with url.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneryShotInfo implements Parcelable {

    public String url;
    public String id;
    public String mini;
    public boolean selected;
    public ModeCover cover;

    protected SceneryShotInfo(Parcel in) {
        url = in.readString();
        id = in.readString();
        mini = in.readString();
        // selected travels as one byte and is parcelled here, so the flag survives the copy.
        selected = in.readByte() != 0;
        cover = in.readParcelable(ModeCover.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(id);
        dest.writeString(mini);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeParcelable(cover, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SceneryShotInfo> CREATOR = new Creator<SceneryShotInfo>() {
        @Override
        public SceneryShotInfo createFromParcel(Parcel in) {
            return new SceneryShotInfo(in);
        }

        @Override
        public SceneryShotInfo[] newArray(int size) {
            return new SceneryShotInfo[size];
        }
    };

    /**
     * Public no-argument constructor for building an instance by hand; all fields start null or
     * false.
     */
    public SceneryShotInfo() {
    }
}
