package com.cyranor.filterlibrary.glfilter.mv.bean;

import java.util.List;

/**
 * 单个节点组
 */
public class MagicNodeGroup {
    public String category;             // 分类
    public String name;                 // 节点组名称
    public String description;          // 模板描述

    public String type; // 节点组类型：emptyvideo(空视频) / custom(自定义)
    
    public float scaleX; // 缩放X
    public float scaleY; // 缩放Y
    public List<TextureInfo> textures; // 多纹理数据
    public List<MagicNode> nodes; // 节点列表
    
    public String fileName; // 文件名
    public String folder; // 文件夹路径
    public String sourceUrl; // 原始资源 URL
    public String unzipDir; // 解压目录
    public String iconPath; // 图标路径
    public int width; // 宽度
    public int height; // 高度
    public List<MagicNode> extraNodes; // 额外节点列表
    
    public String filterType; // 滤镜类型：color_filter / overlay_mp4_add / dynamic_sticker_filter
    public String filterPath; // 滤镜路径或名称
    public int order; // 排序序号
    /** Mask image of the group (in the images folder) and where it sits ("x,y,w,h"). */
    public String maskImage;
    public String maskRect;
    
    /**
     * 判断是否为空视频类型
     */
    public boolean isEmptyVideo() {
        // The constant is on the left, so a null type gives false instead of throwing.
        return "emptyvideo".equals(type);
    }
    
    /**
     * 标记为自定义类型
     */
    public void markAsCustom() {
        // This overwrites any earlier type, including emptyvideo, so isEmptyVideo() then returns
        // false.
        this.type = "custom";
    }
    
    /**
     * 判断是否为自定义类型
     */
    public boolean isCustom() {
        return "custom".equals(type);
    }
    
    /**
     * 判断是否为 zip 颜色滤镜
     */
    public boolean isZipColorFilter() {
        // filterPath is read only when filterType is color_filter; a null path then throws
        // NullPointerException.
        return "color_filter".equals(filterType) && filterPath.contains(".zip");
    }
    
    /**
     * 判断是否为普通颜色滤镜
     */
    public boolean isPlainColorFilter() {
        // Same precondition: color_filter groups need a non-null filterPath.
        return "color_filter".equals(filterType) && !filterPath.contains(".zip");
    }
    
    /**
     * 判断是否为叠加 MP4
     */
    public boolean isOverlayMp4Add() {
        return "overlay_mp4_add".equals(filterType);
    }
    
    /**
     * 判断是否为动态贴纸滤镜
     */
    public boolean isDynamicStickerFilter() {
        return "dynamic_sticker_filter".equals(filterType);
    }
    
    /**
     * 纹理信息
     */
    public static class TextureInfo {
        public boolean enabled; // 是否启用
        public String name; // 纹理文件名
        public String path; // 纹理路径
        public float[] vertices; // 顶点坐标
        /** Name of the texture's layer in the Lottie template, and whether the text pass draws it. */
        public String templateName;
        public boolean lottie;
    }
    
    /**
     * 节点
     */
    public static class MagicNode {
        public int depth; // 深度
        public String path;

        public TextureResource textureInfo;  // 纹理信息

        /**
         * These defaults hold whenever a field is never assigned: padding 12, scale 1, fontSize
         * 16, white, CENTER, stroke 10, visible.
         */
        public int padding = 12;
        public int offsetX;
        public int offsetY;

        public String label;
        public String description;
        public String resolution;

        public float[] matrixValues;
        public float scale = 1.0f;

        public int layer;

        public NodeType nodeType;
        public String text;

        public int fontSize = 16;
        public String fontName;
        public int lineSpacing;

        public String color = "#ffffff";
        public int left;
        public int top;
        public String fontPath;

        public String alignmentName;
        public String alignment = "CENTER";
        
        public boolean bold;
        public int strokeWidth = 10;

        public boolean visible = true;
        public boolean locked = false;

        /** Image file of the node (in the template's images folder), and of its extra layer. */
        public String imageName;
        public String extraImageName;
        /** The node is drawn by the Lottie text pass. */
        public boolean lottie;
        /** Clip length in seconds, as text; and playback speed. */
        public String duration;
        public float speed = 1f;
        public String strokeColor;
    }
    
    /**
     * 节点类型
     */
    public enum NodeType {
        /**
         * The names are lowercase, so name() and valueOf() use exactly these spellings.
         */
        video, image, both, camera
    }
}
