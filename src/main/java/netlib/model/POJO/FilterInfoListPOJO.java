package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.FilterInfo;

/**
 * Holds one page of FilterInfo items together with its paging metadata.
 */
public class FilterInfoListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<FilterInfo> list;
}
