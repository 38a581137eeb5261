package com.jallalix.video.presentation.publish;

/**
 * Holds the cover thumbnail of the clip being published, recorded by PublishActivity before the
 * upload starts.
 */
public class PublishHelper {
    private static String thumbPath;

    public static void setThumbPath(String path) {
        thumbPath = path;
    }
}
