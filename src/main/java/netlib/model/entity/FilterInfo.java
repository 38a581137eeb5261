/*
 * Marks a filter resource as a BaseEntity with no fields of its own, so its parcel holds exactly
 * the base block.
 */
package netlib.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterInfo extends BaseEntity {


    public FilterInfo(){

    }

    protected FilterInfo(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR makes unparceling yield FilterInfo rather than BaseEntity.
     */
    public static final Parcelable.Creator<FilterInfo> CREATOR = new Parcelable.Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel source) {
            return new FilterInfo(source);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };

}
