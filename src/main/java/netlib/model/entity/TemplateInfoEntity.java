/*
 * Carries a template summary: base fields plus artist, duration, section, demo, sort, a cover, a
 * nested MusicInfoEntity bgm, detailUrl and desc. They are written in that order after the base
 * block and read back by the protected constructor in the same order.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateInfoEntity extends BaseEntity implements Parcelable {

    public float duration;

    public String artist;

    public int sort;

    //详情页URL
    public String detailUrl;

    public String demo;

    public CoverEntity cover;

    /**
     * Parcelled whole, including its own base block, through writeParcelable; a null bgm reads
     * back as null.
     */
    public MusicInfoEntity bgm;

    public int section;

    public String desc;

    protected TemplateInfoEntity(Parcel in) {
        super(in);
        artist = in.readString();
        duration = in.readFloat();
        section = in.readInt();
        demo = in.readString();
        sort = in.readInt();
        cover = in.readParcelable(CoverEntity.class.getClassLoader());
        bgm = in.readParcelable(MusicInfoEntity.class.getClassLoader());
        detailUrl = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(artist);
        dest.writeFloat(duration);
        dest.writeInt(section);
        dest.writeString(demo);
        dest.writeInt(sort);
        dest.writeParcelable(cover, flags);
        dest.writeParcelable(bgm, flags);
        // Matches TemplateDetailEntity's layout through bgm, after which it writes detailUrl and
        // desc instead of version onward. A parcel from one type therefore cannot be read as the
        // other.
        dest.writeString(detailUrl);
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateInfoEntity> CREATOR = new Creator<TemplateInfoEntity>() {
        @Override
        public TemplateInfoEntity createFromParcel(Parcel in) {
            return new TemplateInfoEntity(in);
        }

        @Override
        public TemplateInfoEntity[] newArray(int size) {
            return new TemplateInfoEntity[size];
        }
    };

}
