/*
 * Marks a sticker resource as a BaseEntity with no fields of its own, parcelled as the base block
 * alone.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerInfo extends BaseEntity {


    public StickerInfo(){
    }

    protected StickerInfo(Parcel in) {
        super(in);
    }

    /**
     * A separate CREATOR, so unparceling yields StickerInfo rather than BaseEntity.
     */
    public static final Parcelable.Creator<StickerInfo> CREATOR = new Parcelable.Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel source) {
            return new StickerInfo(source);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

}
