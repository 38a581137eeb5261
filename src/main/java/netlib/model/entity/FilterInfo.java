package netlib.model.entity;

import android.os.Parcel;

/**
 * Adds no fields, so its parcel layout is exactly BaseEntity's.
 */
public class FilterInfo extends BaseEntity {


    public FilterInfo(){

    }

    protected FilterInfo(Parcel in) {
        super(in);
    }

}
