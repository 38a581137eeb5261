/*
 * Builds a CursorLoader over the external MediaStore files table. Each row it returns has id,
 * title, path and duration, and rows are limited to one media type with a positive size, newest
 * DATE_TAKEN first. The constructor is private, so create is the only way to obtain one.
 */
package com.cyranor.video.media;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * 多媒体文件加载器
 */
public class MediaFilesLoader extends CursorLoader {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    private static final String[] PROJECTION = new String[] {
            "_id",
            "title",
            "_data",
            MediaStore.Video.VideoColumns.DURATION
    };

    /**
     * Bound to the single ? in the selection built by create, so the value must stay a one-element
     * string array.
     */
    private static final String[] MEDIA_TYPE_ARGS = new String[] { String.valueOf(2) };

    private MediaFilesLoader(Context context, String select, String[] selectArgs) {
        super(context, FILES_URI,
                PROJECTION,
                select,
                selectArgs,
                MediaStore.Files.FileColumns.DATE_TAKEN + " DESC");
    }

    /**
     * 创建异步加载器
     */
    public static CursorLoader create(Context context) {
        String selection = "media_type=? AND _size>0";
        return new MediaFilesLoader(context, selection, MEDIA_TYPE_ARGS);
    }
}
