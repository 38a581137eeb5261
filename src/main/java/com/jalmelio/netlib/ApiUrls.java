/*
 * Supplies two fixed absolute addresses: one for video uploads and one for reporting failed
 * uploads.
 */
package com.jalmelio.netlib;

public class ApiUrls {

    //视频上传地址
    public static String getUploadUrl() {
        return "http://upload.media-host.example/vod/upload";
    }

    public static String getUploadFailedUrl() {
        return "http://api.media-host.example/app/v2/product/uploadfailed?";
    }
}
