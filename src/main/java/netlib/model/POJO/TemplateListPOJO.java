package netlib.model.POJO;

import java.util.ArrayList;

import netlib.model.entity.TemplateInfoEntity;

/**
 * Holds one page of TemplateInfoEntity items with paging metadata, plus a header that groups two
 * lists: category entries with an id, a name and a url, and banner entries with an id, a url and a
 * cover. BannerInfo's id starts initialized rather than null.
 */
public class TemplateListPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<TemplateInfoEntity> list;

    public ModeCateHeader header;

    public static class ModeCateHeader {
        public ArrayList<HeaderInfo> category;
        public ArrayList<BannerInfo> banner;
    }

    public static class BannerInfo {
        public String id = "";
        public String url;
        public String cover;
    }

    public static class HeaderInfo {
        public String id;
        public String name;
        public String url;
    }
}
