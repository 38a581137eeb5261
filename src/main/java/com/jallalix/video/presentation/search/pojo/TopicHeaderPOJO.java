/*
 * Header data for a topic: id, name, title and desc texts, three integer counters, a status, a
 * cover image and an avatar string, all kept as public fields.
 */
package com.jallalix.video.presentation.search.pojo;

import com.jallalix.video.common.view.image.UniversalImagePOJO;

public class TopicHeaderPOJO {

    public String id;
    public String name;
    public String title;
    public String desc;
    public int act_no;
    public int pro_num;
    public int view_num;
    public int status;
    public UniversalImagePOJO cover;
    public String avatar;
}
