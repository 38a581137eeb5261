package com.cyranor.filterlibrary.glfilter.makeup.bean;

/**
 * 美妆Mesh信息
 */
public class MeshMakeupItem extends MakeupItem {

    // mesh
    public MakeupMesh mesh;

}
