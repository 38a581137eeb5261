package com.jallalix.video.presentation.message.pojo;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

/**
 * Message parts shared by the dialog screens.
 */
public class MessagePOJO {

    /** One side of a dialog: avatar, name and the page it opens. */
    public static class Author extends BaseTargetPOJO {
        public int uid;
        public String avatar;
        public String nickname;

        public String getNickname() {
            return nickname;
        }
    }
}
