package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.SceneryShotInfo;

/**
 * Holds one page of SceneryShotInfo items with paging metadata, plus a header list whose entries
 * each have an id, a url and a name.
 */
public class SceneryShotListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<SceneryShotInfo> list;
    public ArrayList<HeaderInfo> header;

    public static class HeaderInfo {
        public String id;
        public String url;
        public String name;
    }
}
