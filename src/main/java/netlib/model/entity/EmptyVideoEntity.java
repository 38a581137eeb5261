/*
 * Extends the shared entity fields with listUrl, mini and a nested CoverEntity. These are appended
 * to the parcel after the BaseEntity block in the order mini, cover, listUrl.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyVideoEntity extends BaseEntity implements Parcelable {

    public String listUrl;

    public String mini;

    public CoverEntity cover;

    protected EmptyVideoEntity(Parcel in) {
        super(in);
        this.mini = in.readString();
        // Uses CoverEntity's class loader so the nested cover, written with writeParcelable, can
        // be found and rebuilt. A null cover comes back as null.
        this.cover = in.readParcelable(CoverEntity.class.getClassLoader());
        this.listUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mini);
        dest.writeParcelable(cover, flags);
        dest.writeString(listUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmptyVideoEntity> CREATOR = new Creator<EmptyVideoEntity>() {
        @Override
        public EmptyVideoEntity createFromParcel(Parcel in) {
            return new EmptyVideoEntity(in);
        }

        @Override
        public EmptyVideoEntity[] newArray(int size) {
            return new EmptyVideoEntity[size];
        }
    };
}
