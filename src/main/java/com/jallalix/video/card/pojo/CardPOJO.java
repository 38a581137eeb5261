/*
 * Abstract base for cards that adds an id and a header to the inherited targetUri.
 */
package com.jallalix.video.card.pojo;

import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;

public abstract   class CardPOJO extends BaseTargetPOJO {
    public String id;
    public CardHeaderPOJO header;
}
