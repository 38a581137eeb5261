package com.jallalix.video.presentation.message.pojo;

import android.text.TextUtils;

/**
 * The data of a notice row in a dialog.
 */
public class DialogNoticeItem {
    public String title;
    public Cover cover;
    public String desc;
    public String more;
    public String targetUri;

    public static class Cover {
        public String url;
    }

    public boolean isTargetAvailable() {
        return !TextUtils.isEmpty(targetUri);
    }
}
