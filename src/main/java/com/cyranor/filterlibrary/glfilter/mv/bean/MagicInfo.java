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
    /** Local preview image of this choice. */
    public String thumbnail;
    /** Background image of this choice, and the colour blend it gives a customizable effect. */
    public String background;
    public String blendColor;
    public float blendIntensity;
    public int blendMode;

}
