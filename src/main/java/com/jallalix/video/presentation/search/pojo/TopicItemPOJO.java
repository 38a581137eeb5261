package com.jallalix.video.presentation.search.pojo;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImagePOJO;
import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class TopicItemPOJO extends BaseTargetPOJO {
    public String id;
    public long uid;
    public UniversalImagePOJO cover;
    public long ctime;
    public long likeNum;
}
