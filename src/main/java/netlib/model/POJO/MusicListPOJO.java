package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.MusicInfoEntity;

/**
 * Holds one page of MusicInfoEntity items with paging metadata and a header list. HeaderInfo is a
 * non-static inner class, so each instance is tied to an enclosing object.
 */
public class MusicListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<HeaderInfo> header;
    public ArrayList<MusicInfoEntity> list;

    public class HeaderInfo{
        public String id;
        public String url;
        public String name;
    }
}
