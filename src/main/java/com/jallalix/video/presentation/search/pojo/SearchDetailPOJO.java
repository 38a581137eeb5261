/*
 * Adds a name and an avatar string to the target fields inherited from BaseTargetPOJO.
 */
package com.jallalix.video.presentation.search.pojo;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public class SearchDetailPOJO extends BaseTargetPOJO {
    public String name;
    public String avatar;

}
