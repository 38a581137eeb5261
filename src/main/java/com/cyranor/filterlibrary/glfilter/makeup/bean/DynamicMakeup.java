/*
 * Holds an unzip path and a list of makeup items. Both fields are public and mutable, and toString
 * prints them together in one line.
 */
package com.cyranor.filterlibrary.glfilter.makeup.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态美妆
 */
public class DynamicMakeup {

    // 解压路径
    public String unzipPath = null;

    // 美妆列表
    public List<MakeupItem> makeupList = new ArrayList<>();

    @Override
    public String toString() {
        return "DynamicMakeup{" +
                "unzipPath='" + unzipPath + '\'' +
                ", makeupList=" + makeupList +
                '}';
    }

}
