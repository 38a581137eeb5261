/*
 * Holds one image's description (link, source, byte size, pixel size, corner value, format,
 * autoplay flag and background color) and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order,
 * because a Parcel stores no field names. CREATOR rebuilds instances through that constructor.
 * getSizeText turns the byte count into a whole-number string in KB or MB.
 */
package com.jallalix.video.common.view.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片的基本对象
 */

public class UniversalImagePOJO implements Parcelable {
    public String url;//普通图片链接(Url图标和GIF都走这地址)
    public String source;
    public int size;//图片字节的大小
    public int width;
    public int height;
    /**
     * Typed as Object so it goes through writeValue/readValue, which tag the value's type; any
     * type Parcel can write is allowed.
     */
    public Object corner;//图片的圆角
    public String format;//格式
    public boolean autoPlay;
    public String color;//背景色, 不带#


    @Override
    public String toString() {
        // Leaves out source, size and color, so two instances can print the same yet differ.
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
     * may be KB or MB
     */
    public String getSizeText() {
        int oneMb = 1024 * 1024;
        // Uses integer division and returns only the number, with no unit. For example, 3,145,728
        // bytes gives "3" and 1,572,864 gives "1". Exactly 1,048,576 is not greater than oneMb, so
        // it gives "1024" in KB.
        if (size > oneMb) {
            return size / 1024 / 1024 + "";
        }
        return size / 1024 + "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.source);
        dest.writeInt(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeValue(this.corner);
        dest.writeString(this.format);
        // A boolean is stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.autoPlay ? 1 : 0));
        dest.writeString(this.color);
    }

    protected UniversalImagePOJO(Parcel in) {
        this.url = in.readString();
        this.source = in.readString();
        this.size = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        // Must read the value with readValue to match the writeValue call; the class loader is
        // needed to rebuild custom parcelable types.
        this.corner =in.readValue(UniversalImagePOJO.class.getClassLoader());
        this.format = in.readString();
        this.autoPlay = in.readByte() != 0;
        this.color = in.readString();
    }

    public static final Creator<UniversalImagePOJO> CREATOR = new Creator<UniversalImagePOJO>() {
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
