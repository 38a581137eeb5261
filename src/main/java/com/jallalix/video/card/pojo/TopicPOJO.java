/*
 * Topic name with the inherited targetUri, both parcelled by hand in HomeCardPOJO.
 */
package com.jallalix.video.card.pojo;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class TopicPOJO extends BaseTargetPOJO{

        public String name;

}
