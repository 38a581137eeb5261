package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.StickerInfo;

/**
 * Holds one page of StickerInfo items together with its paging metadata.
 */
public class StickerInfoListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<StickerInfo> list;
}
