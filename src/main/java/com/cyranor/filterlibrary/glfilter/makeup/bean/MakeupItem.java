package com.cyranor.filterlibrary.glfilter.makeup.bean;

/**
 * 人脸美妆贴纸
 */
public class MakeupItem {

    // 美妆贴纸名字
    public String name;

    // 美妆贴纸路径
    public String path;

    // 美妆强度
    public float intensity;

    // 美妆类型
    public MakeupType type;

}
