package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.BGMTemplateEntity;

/**
 * Holds one page of BGMTemplateEntity items together with its paging metadata.
 */
public class BGMTempalateListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<BGMTemplateEntity> list;
}
