package com.cyranor.filterlibrary.glfilter.mv.bean;

import java.util.List;

/**
 * Magic配置项数据
 */
public class MagicConfigItem extends MvItem {
    /** 路径 */
    public String path;
    /** 版本号 */
    public int version = 2;
    /** 时长 */
    public long duration;
    /** 模式 */
    public int mode;
    /** 节点组列表 */
    public List<MagicNodeGroup> groups;
}
