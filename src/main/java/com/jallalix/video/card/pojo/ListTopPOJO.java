/*
 * Card subtype that adds a cover image to the inherited id, header and targetUri.
 */
package com.jallalix.video.card.pojo;

import com.jallalix.video.common.view.image.UniversalImagePOJO;

public class ListTopPOJO extends CardPOJO {

    public UniversalImagePOJO cover;
}
