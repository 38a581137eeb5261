package com.cyranor.filterlibrary.glfilter.mv.bean;

import java.util.List;

/**
 * One item of a template (MV) config, read from the template's "json" file by field name.
 * Paths are relative to the template folder.
 */
public class MvItem {
    public String id;
    /** 1: video template drawn by the GL chain, 2: Lottie template exported in segments. */
    public int type;
    public String title;
    public String description;
    /** "mask", "mask-photo" or "mask-bg". */
    public String category;
    public String maskType;
    public int width;
    public int height;
    public boolean vertical;
    public boolean looping;
    public boolean hasAudio;
    public boolean hasMask;
    public boolean fullMask;
    public boolean noSplit;

    /** Sub folder holding the item's files. */
    public String folder;
    public String dirName;
    public String movieName;
    public String maskName;
    public String videoFile;
    public String videoPath;
    public String musicPath;
    public String audioFile;
    public String audioName;
    public String vertexShader;
    public String fragmentShader;
    public String vertexShaderName;
    public String fragmentShaderName;
    public String nodeListFile;
    public String background;
    public String backgroundRect;
    public int mainImage;
    public int mainRect;

    public int frameCount;
    public int totalFrames;
    public List<MagicNodeGroup> nodeGroups;
}
