/*
 * Plain data holder for a card header: texts, a cover image, an avatar and name, and counters, all
 * set directly as public fields.
 */
package com.jallalix.video.card.pojo;

import com.jallalix.video.common.view.image.UniversalImagePOJO;

public class CardHeaderPOJO {

    public String id;
    public String title;
    public String desc;
    public UniversalImagePOJO cover;
    public String avatar;
    public String name;
    public String label;
    public int pro_num;
    public int view_num;
    public int act_no;
    public int status;



    /**
     * Shows only title, desc and label.
     */
    @Override
    public String toString() {
        return "CardHeaderPOJO{39, " +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
