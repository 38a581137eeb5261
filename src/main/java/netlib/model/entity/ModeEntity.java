package netlib.model.entity;

import android.os.Parcelable;

/**
 * Only the inherited BaseEntity fields are parceled. ctime, detailUrl, demo and cover are not
 * written.
 */
public class ModeEntity extends BaseEntity implements Parcelable {

    public String ctime;
    public String detailUrl;
    public String demo;
    public ModeCover cover;

    public ModeEntity() {
    }

}
