/*
 * Describes a music track as base entity fields plus duration, artist and a CoverEntity, parcelled
 * as artist, duration, cover after the base block. TemplateDetailEntity and TemplateInfoEntity
 * nest it as their bgm.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfoEntity extends BaseEntity implements Parcelable {

    public long duration;
    public String artist;
    public CoverEntity cover;

    protected MusicInfoEntity(Parcel in) {
        super(in);
        artist = in.readString();
        // duration is a long here, so it must be read with readLong to keep the cover that follows
        // aligned.
        duration = in.readLong();
        cover = in.readParcelable(CoverEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeParcelable(cover, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicInfoEntity> CREATOR = new Creator<MusicInfoEntity>() {
        @Override
        public MusicInfoEntity createFromParcel(Parcel in) {
            return new MusicInfoEntity(in);
        }

        @Override
        public MusicInfoEntity[] newArray(int size) {
            return new MusicInfoEntity[size];
        }
    };
}
