/*
 * Static facade over one shared VideoSignatureInfo instance, so every caller in the process reads
 * and writes the same video fields. Most string getters turn a null or empty value into an empty
 * string. getAuthorName is the exception and substitutes "123" instead. The getters for source,
 * coverFromVideo and isVertical return the stored values as they are. Values persist until a
 * setter overwrites them or the instance is replaced.
 */
package com.jalmelio.netlib.entity;

import android.text.TextUtils;

public class VideoSignatureCollect {

    /**
     * Backs every static accessor here; because it is public and non-final, code can also read or
     * replace it directly, which skips the empty-string fallbacks.
     */
    public static VideoSignatureInfo videoSignatureInfo = new VideoSignatureInfo();

    public static String getMusic_id() {
        return TextUtils.isEmpty(videoSignatureInfo.music_id) ? "" : videoSignatureInfo.music_id;
    }

    public static void setMusic_id(String music_id) {
        VideoSignatureCollect.videoSignatureInfo.music_id = music_id;
    }

    public static String getAct_id() {
        // Tests the field but returns through the instance getter; both read act_id, so the result
        // matches the other getters.
        return TextUtils.isEmpty(videoSignatureInfo.act_id) ? "" : videoSignatureInfo.getAct_id();
    }

    public static void setAct_id(String act_id) {
        VideoSignatureCollect.videoSignatureInfo.act_id = act_id;
    }

    public static String getTemplate_id() {
        return TextUtils.isEmpty(videoSignatureInfo.template_id) ? "" : videoSignatureInfo.template_id;
    }

    public static void setTemplate_id(String template_id) {
        VideoSignatureCollect.videoSignatureInfo.template_id = template_id;
    }

    public static int getSource() {
        // Returned without a guard; it is 3 from VideoSignatureInfo's initializer until setSource
        // is called.
        return videoSignatureInfo.source;
    }

    public static void setSource(int source) {
        VideoSignatureCollect.videoSignatureInfo.source = source;
    }

    public static void setDesc(String desc) {
        VideoSignatureCollect.videoSignatureInfo.desc = desc;
    }

    public static String getDesc() {
        return TextUtils.isEmpty(videoSignatureInfo.desc) ? "" : videoSignatureInfo.desc;
    }

    public static void setTemplateName(String templateName) {
        VideoSignatureCollect.videoSignatureInfo.templateName = templateName;
    }

    public static String getTemplateName() {
        return TextUtils.isEmpty(videoSignatureInfo.templateName) ? "" : videoSignatureInfo.templateName;
    }

    public static String getAuthorName() {
        // Unlike the other string getters, a null or empty author name yields "123" rather than
        // "".
        return TextUtils.isEmpty(videoSignatureInfo.authorName) ? "123" : videoSignatureInfo.authorName;
    }

    public static void setAuthorName(String authorName) {
        VideoSignatureCollect.videoSignatureInfo.authorName = authorName;
    }

    public static String getCover() {
        return TextUtils.isEmpty(videoSignatureInfo.cover) ? "" : videoSignatureInfo.cover;
    }

    public static void setCover(String cover) {
        VideoSignatureCollect.videoSignatureInfo.cover = cover;
    }

    public static boolean isCoverFromVideo() {
        return videoSignatureInfo.coverFromVideo;
    }

    public static void setCoverFromVideo(boolean coverFromVideo) {
        VideoSignatureCollect.videoSignatureInfo.coverFromVideo = coverFromVideo;
    }

    public static boolean isVertical() {
        return videoSignatureInfo.isVertical;
    }

    public static void setVertical(boolean vertical) {
        VideoSignatureCollect.videoSignatureInfo.isVertical = vertical;
    }
}
