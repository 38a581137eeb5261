/*
 * Holds shared constants for the video recording and editing screens: activity request codes, file
 * names, extra and preference key strings, storage directories and default recording settings. The
 * directory paths depend on external storage and are fixed once the class is loaded.
 */
package com.tencent.liteav.demo;

import android.os.Environment;

import com.app.common.storage.StoragePaths;

/**
 * 常量
 */
public class TCConstants {

    /**
     * The two request codes differ (1 and 3), so a result handler can tell the two returns apart.
     */
    public static final int ACTIVITY_BGM_REQUEST_CODE = 1;           //选择背景音乐
    public static final int ACTIVITY_COVER_REQUEST_CODE = 3;         //选择封面


    public static final String RECORD_VIDEO_FILE_NAME = "record_video.mp4";
    public static final String PUBLISH_VIDEO_FILE_PREFIX = "yy_publish_";
    public static final String VIDEO_SELECTED_COVER_FILE_NAME = "video_selected_cover.jpg";
    public static final String VIDEO_COVER_FILE_NAME = "video_cover.jpg";
    public static final String RECORD_CONFIG_BITE_RATE = "record_config_bite_rate";
    public static final String RECORD_ACTIVE_ID = "record_active_id";
    public static final String RECORD_RECORD_BGM_ID = "record_bgm_id";
    public static final String RECORD_RECORD_BGM_CHANNEL = "record_bgm_channel";

    /**
     * Resolved once, when the class loads. Every directory ends with "/" so that file names can be
     * appended directly. For example, the parts path becomes <external>/jallalix/video/tmp/parts/.
     */
    public static final String JALLALIX_ROOT_DIR = Environment.getExternalStorageDirectory() + "/jallalix/";
    public static final String VIDEO_DIR = JALLALIX_ROOT_DIR + "video/";
    public static final String RECORD_EDIT_VIDEO_TMP_DIR_PATH = TCConstants.VIDEO_DIR + "tmp/";
    public static final String RECORD_VIDEO_PARTS_PATH = TCConstants.RECORD_EDIT_VIDEO_TMP_DIR_PATH + "parts/";
    /**
     * Taken from StoragePaths rather than built on JALLALIX_ROOT_DIR, so it need not sit under
     * that root.
     */
    public static final String UPLOAD_VIDEO_DIR_PATH = StoragePaths.UPLOAD_VIDEO_DIR;

    /**
     * Ends with "/" like the other directories, giving <external>/jallalix/music/.
     */
    public static final String MUSIC_FILE_FOLDER = JALLALIX_ROOT_DIR + "music/";
    public static final int VIDEO_RECORD_TYPE_EDIT = 4;
    /**
     * The two record-type values differ (4 and 3), so they can be told apart when compared.
     */
    public static final int VIDEO_RECORD_TYPE_UGC_RECORD = 3;

    public static final String VIDEO_RECORD_TYPE = "type";

    public static final String VIDEO_RECORD_RESOLUTION = "resolution";
    public static final String VIDEO_EDITER_PATH = "key_video_editer_path";
    public static final String VIDEO_RECORD_COVER_PATH = "coverpath";

    /**
     * The minimum duration stays below the maximum, 3000 against 16000, and both use the same
     * unit.
     */
    public static final int DEFAULT_MAX_DURATION = 16000;
    public static final int DEFAULT_MIN_DURATION = 3000;

    public static final int DEFAULT_ASPECT_RATION = 0;
    public static final int DEFAULT_RESOLUTION = 2;
    public static final int DEFAULT_BIT_RATE = 9600;
    public static final int DEFAULT_FPS = 20;
    public static final int DEFAULT_GOP = 3;
}
