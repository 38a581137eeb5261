/*
 * Stand-in for the closed common storage module (com.app.common.storage, no registry serves it):
 * the folder that edited videos are written to for upload.
 */
package com.app.common.storage;

import android.os.Environment;

public class StoragePaths {
    public static final String UPLOAD_VIDEO_DIR = Environment.getExternalStorageDirectory() + "/jallalix/video/upload/";
}
