package com.cyranor.filterlibrary.glfilter.makeup.bean;

/**
 * 静态美妆贴纸
 */
public class StaticMakeupItem extends MakeupItem {

    // 美妆标签
    public String label;

}
