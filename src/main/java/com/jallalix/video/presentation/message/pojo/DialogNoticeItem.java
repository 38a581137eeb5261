package com.jallalix.video.presentation.message.pojo;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

/**
 * The data of a notice row in a dialog.
 */
public class DialogNoticeItem extends BaseTargetPOJO {
    public String title;
    public Cover cover;
    public String desc;
    public String more;

    public static class Cover {
        public String url;
    }
}
