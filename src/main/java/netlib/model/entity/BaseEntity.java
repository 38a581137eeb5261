/*
 * Carries the fields shared by downloadable resource entries and flattens them to a Parcel.
 * Subclasses call super first in both their Parcel constructor and writeToParcel, so these twelve
 * values always lead the parcel and each subclass appends its own after them. getUnzipFileName
 * picks the local name for an unpacked resource from type, new_filename and name.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import netlib.util.UrlHasher;

public class BaseEntity implements Parcelable {

    /*组*/
    public String category;

    /*类型*/
    public String type;

    /*资源包的guid*/
    public String id;

    /*下载地址*/
    public String url;

    /*名称*/
    public String name;

    /*本地文件路径*/
    public String absFilePath;

    /*icon uri*/
    public String icon;

    /*是否下载 到sdcard成功了*/
    public boolean downloadSuccess;

    public String old_filename;

    public String new_filename;

    public String admin_name;

    public int mFrom;

    public BaseEntity(){

    }

    /**
     * Reads in the exact order writeToParcel writes: url before id and new_filename before
     * old_filename, unlike the declaration order. Changing one side alone shifts every later
     * value, including every subclass's fields.
     */
    protected BaseEntity(Parcel in) {
        category = in.readString();
        type = in.readString();
        url = in.readString();
        id = in.readString();
        name = in.readString();
        absFilePath = in.readString();
        icon = in.readString();
        downloadSuccess = in.readByte() != 0;
        admin_name = in.readString();
        mFrom = in.readInt();
        new_filename = in.readString();
        old_filename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(absFilePath);
        dest.writeString(icon);
        dest.writeByte((byte) (downloadSuccess ? 1 : 0));
        dest.writeString(admin_name);
        dest.writeInt(mFrom);
        dest.writeString(new_filename);
        dest.writeString(old_filename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setType(String type) {
        this.type = type;
    }

    private boolean isMode() {
        return "mode".equals(type);
    }

    /**
     * Returns new_filename only when type equals "mode" and new_filename is neither null nor
     * empty. For example, type "mode" with new_filename "" falls through to UrlHasher.hash(name),
     * and so does any other type.
     */
    public String getUnzipFileName() {
        if (isMode() && !TextUtils.isEmpty(new_filename)) {
            return new_filename;
        }
        return UrlHasher.hash(this.name);
    }

    public String getOldFileName() {
        return old_filename;
    }

    public static final Creator<BaseEntity> CREATOR = new Creator<BaseEntity>() {
        @Override
        public BaseEntity createFromParcel(Parcel in) {
            return new BaseEntity(in);
        }

        @Override
        public BaseEntity[] newArray(int size) {
            return new BaseEntity[size];
        }
    };
}
