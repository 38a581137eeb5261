/*
 * Describes a Lottie animation resource: base fields plus duration, section, vertical, tag and a
 * CoverEntity, parcelled after the base block in the order duration, section, vertical, tag,
 * cover. Two instances count as equal when both are exactly LottieEntity and share the same id.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LottieEntity extends BaseEntity implements Parcelable{

        public String duration;
        public int section;
        public String tag;
        //横屏竖屏控制
        public int vertical;
        //是否被选只要是多选功能--这玩意是本地的数据
        public boolean selected;
        public CoverEntity cover;

    protected LottieEntity(Parcel in) {
        super(in);
        this.duration = in.readString();
        this.section = in.readInt();
        this.vertical = in.readInt();
        this.tag = in.readString();
        this.cover = in.readParcelable(CoverEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.duration);
        dest.writeInt(this.section);
        dest.writeInt(this.vertical);
        dest.writeString(this.tag);
        dest.writeParcelable(this.cover, flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares the exact runtime class, so a subclass instance is never equal to a
        // LottieEntity even when the ids match.
        if (obj.getClass() == LottieEntity.class) {
            return this.id.equals(((LottieEntity) obj).id);
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LottieEntity> CREATOR = new Creator<LottieEntity>() {
        @Override
        public LottieEntity createFromParcel(Parcel in) {
            return new LottieEntity(in);
        }

        @Override
        public LottieEntity[] newArray(int size) {
            return new LottieEntity[size];
        }
    };
}
