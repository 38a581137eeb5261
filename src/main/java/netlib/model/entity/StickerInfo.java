package netlib.model.entity;

import android.os.Parcel;

/**
 * Adds no fields, so its parcel layout is exactly BaseEntity's.
 */
public class StickerInfo extends BaseEntity {


    public StickerInfo(){
    }

    protected StickerInfo(Parcel in) {
        super(in);
    }

}
