package com.jallalix.video.presentation.message.pojo;

import android.text.TextUtils;

/**
 * Message parts shared by the dialog screens.
 */
public class MessagePOJO {

    /** One side of a dialog: avatar, name and the page it opens. */
    public static class Author {
        public String avatar;
        public String nickname;
        public String targetUri;

        public String getNickname() {
            return nickname;
        }

        public boolean isTargetAvailable() {
            return !TextUtils.isEmpty(targetUri);
        }
    }
}
