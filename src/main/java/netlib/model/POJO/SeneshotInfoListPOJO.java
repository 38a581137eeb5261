package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.EmptyVideoEntity;

/**
 * Holds one page of EmptyVideoEntity items together with its paging metadata.
 */
public class SeneshotInfoListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<EmptyVideoEntity> list;
}
