package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.ModeEntity;

/**
 * Holds one page of ModeEntity items together with its paging metadata.
 */
public class ModeListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<ModeEntity> list;
}
