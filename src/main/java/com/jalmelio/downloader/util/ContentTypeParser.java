/*
 * Converts between file extensions and MIME types with Android's MimeTypeMap, and answers apk
 * directly in both directions.
 */
package com.jalmelio.downloader.util;

import android.webkit.MimeTypeMap;

/**
 * 扩展名与 Content-Type 之间的转换
 */
public class ContentTypeParser {

    /** 扩展名对应的 MIME 类型, 未知时为通用二进制类型 */
    public static String getMimeType(String extension) {
        if ("apk".equalsIgnoreCase(extension)) return "application/vnd.android.package-archive";
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }

    /** Content-Type 头(可带参数)对应的扩展名, 未知时为 null */
    public static String getExtension(String contentType) {
        // Drops parameters and case: "Text/HTML; charset=utf-8" becomes "text/html". A null
        // contentType throws.
        String type = contentType.split(";")[0].trim().toLowerCase();
        if ("application/vnd.android.package-archive".equals(type)) return "apk";
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}
