/*
 * Mutable bean describing one video: id, name, hash, file path, cover, music and template ids, an
 * upload flag, a signature and display fields. Every field is public, and most also have
 * getter/setter pairs that read or assign them directly with no checks. id, filePath, needUpload
 * and signature have no accessors. act_id and desc start as empty strings and source starts at 3.
 * The remaining references start null and the booleans start false.
 */
package com.jalmelio.netlib.entity;

public class VideoSignatureInfo {

    public String id;

    public String video_name;

    public String hash;

    public String filePath;

    public String cover;  // 封面

    public String music_id; // 音乐id

    public String template_id; // 模版id

    public boolean needUpload; // 是否需要上传

    public String signature;

    /**
     * Starts empty rather than null, so getAct_id returns "" until it is reassigned.
     */
    public String act_id = "";

    /**
     * Default value; VideoSignatureCollect.getSource reports this unless setSource has run.
     */
    public int source = 3;

    /**
     * Starts empty, so getDesc never returns null before a setter assigns null.
     */
    public String desc = "";

    public String templateName;

    public String authorName;

    public boolean coverFromVideo;

    /**
     * Because the field is named isVertical, its accessors are isVertical() and setVertical().
     */
    public boolean isVertical;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }


    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public boolean isCoverFromVideo() {
        return coverFromVideo;
    }

    public void setCoverFromVideo(boolean coverFromVideo) {
        this.coverFromVideo = coverFromVideo;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean vertical) {
        // Assigns without "this." because the parameter is named vertical, so it does not shadow
        // the field.
        isVertical = vertical;
    }
}
