package com.cyranor.filterlibrary.glfilter.mv.bean;

/**
 * 纹理资源接口，负责管理资源加载与卸载
 */
public interface TextureResource {

    /**
     * 加载资源
     */
    void load();

    /**
     * 获取纹理ID
     */
    int getTextureId();

    /**
     * 获取资源路径
     */
    String getPath();

    /**
     * 释放资源
     */
    void release();
}
