/*
 * One item in a topic listing: its id, uid, cover image, ctime and like count, plus the target
 * fields from BaseTargetPOJO.
 */
package com.jallalix.video.presentation.search.pojo;

import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class TopicItemPOJO extends BaseTargetPOJO {
    public String id;
    public long uid;
    public UniversalImagePOJO cover;
    public long ctime;
    public long likeNum;
}
