/*
 * Holds an MV's settings as plain public fields: the effect config, the unzip folder, the MV item
 * list and the magic resource list, where the constructor creates only dataList, empty.
 */
package com.cyranor.filterlibrary.glfilter.mv.bean;

import com.cyranor.filterlibrary.export.layer.EffectConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * MV配置信息数据类
 */
public class MVConfig {

    public EffectConfig config; // 特效配置

    public String unzipPath = null;

    // mv配置列表数据
    public List<MvItem> dataList;

    public List<MagicInfo> items;

    public MVConfig() {
        this.dataList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "MVConfig{" +
                "unzipPath='" + unzipPath + '\'' +
                ", dataList=" + dataList +
                '}';
    }

}
