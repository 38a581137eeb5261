package com.cyranor.filterlibrary.glfilter.makeup.bean;

/**
 * 美妆Mesh信息
 */
public class MakeupMesh {

    // 美妆名字
    public String name;

    // 图片宽度
    public int width;

    // 图片高度
    public int height;

    // mesh顶点
    public float []vertices;

    // mesh索引
    public short []indices;

}
