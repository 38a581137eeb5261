package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.LottieEntity;

/**
 * Holds one page of LottieEntity items with paging metadata, plus a header list whose entries each
 * have an id, a name and a url.
 */
public class LottieListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<LottieEntity> list;

    public ArrayList<HeaderInfo> header;

    public static class HeaderInfo {
        public String id;
        public String name;
        public String url;
    }
}
