package com.cyranor.filterlibrary.glfilter.mv.bean;

/**
 * 魔法资源项数据
 */
public class MagicInfo {

    /**
     * Plain data holder; every field starts null until it is assigned.
     */
    public String name;
    public String url;
    public String md5;
    public String path;
    public String iconUrl;
    public String summary;

}
