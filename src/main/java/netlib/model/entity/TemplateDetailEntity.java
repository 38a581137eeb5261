/*
 * Carries a template's full detail: base fields plus duration, version, artist, order, sort,
 * vertical, demo, section, is_sceneshot, ctime, a cover, a nested MusicInfoEntity bgm and a list
 * of EmptyVideoEntity scene shots. writeToParcel appends them after the base block in a fixed
 * order that the protected constructor mirrors, nesting cover and bgm as Parcelables and the shots
 * as a list.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateDetailEntity extends BaseEntity implements Parcelable {

    public float duration;
    /*资源版本*/
    public String version;

    public String artist;
    /*排序ID*/
    public String order;
    public int sort;

    /*是不是竖屏*/
    public String vertical;

    public String demo;
    /*封面信息*/
    public CoverEntity cover;
    /*音乐信息*/
    public MusicInfoEntity bgm;

    public ArrayList<EmptyVideoEntity> sceneshots;

    /*支持的段数*/
    public int section;
    /*是否是片段拍摄*/
    public int is_sceneshot;
    /*发表时间*/
    public long ctime;

    /**
     * Field order here differs from declaration order, so each read must stay paired with the
     * matching write. One moved line misaligns every later value, including the sceneshots list at
     * the end.
     */
    protected TemplateDetailEntity(Parcel in) {
        super(in);
        artist = in.readString();
        duration = in.readFloat();
        section = in.readInt();
        demo = in.readString();
        sort = in.readInt();
        cover = in.readParcelable(CoverEntity.class.getClassLoader());
        bgm = in.readParcelable(MusicInfoEntity.class.getClassLoader());
        version = in.readString();
        order = in.readString();
        vertical = in.readString();
        is_sceneshot = in.readInt();
        ctime = in.readLong();
        // readArrayList uses EmptyVideoEntity's class loader to resolve each element written by
        // writeList, and a null list reads back as null.
        sceneshots = in.readArrayList(EmptyVideoEntity.class.getClassLoader());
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
        dest.writeString(version);
        dest.writeString(order);
        dest.writeString(vertical);
        dest.writeInt(is_sceneshot);
        dest.writeLong(ctime);
        dest.writeList(sceneshots);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateDetailEntity> CREATOR = new Creator<TemplateDetailEntity>() {
        @Override
        public TemplateDetailEntity createFromParcel(Parcel in) {
            return new TemplateDetailEntity(in);
        }

        @Override
        public TemplateDetailEntity[] newArray(int size) {
            return new TemplateDetailEntity[size];
        }
    };
}
