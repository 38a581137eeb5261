package com.tencent.liteav.demo.shortvideo.editor.utils;

import com.tencent.liteav.demo.TCConstants;

import java.io.File;

/**
 * Paths of the record/edit flow: record output and parts in the tmp folder, the generated video
 * in the upload folder.
 */
public class TCEditerUtil {

    public static String getRecordVideoOutputFilePath() {
        return mkdirs(TCConstants.RECORD_EDIT_VIDEO_TMP_DIR_PATH) + TCConstants.RECORD_VIDEO_FILE_NAME;
    }

    public static String getRecordVideoPartFolderPath() {
        return mkdirs(TCConstants.RECORD_VIDEO_PARTS_PATH);
    }

    public static String getCoverFilePath() {
        return mkdirs(TCConstants.RECORD_EDIT_VIDEO_TMP_DIR_PATH) + TCConstants.VIDEO_COVER_FILE_NAME;
    }

    public static String getUploadVideoPath() {
        return mkdirs(TCConstants.UPLOAD_VIDEO_DIR_PATH) + TCConstants.PUBLISH_VIDEO_FILE_PREFIX
                + System.currentTimeMillis() + ".mp4";
    }

    /** Deletes the record/edit tmp folder with its parts. */
    public static void deleteTmpFiles() {
        com.a.a.a.a.a.a(TCConstants.RECORD_EDIT_VIDEO_TMP_DIR_PATH);
    }

    private static String mkdirs(String dir) {
        new File(dir).mkdirs();
        return dir;
    }
}
