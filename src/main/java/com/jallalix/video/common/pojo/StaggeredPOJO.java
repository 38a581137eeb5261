/*
 * Holds one page of a staggered card grid as server fields: items, cards, a list header and paging
 * meta.
 */
package com.jallalix.video.common.pojo;

import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.card.pojo.CardHeaderPOJO;
import com.jallalix.video.card.pojo.HomeCardPOJO;

import java.util.ArrayList;

import netlib.model.POJO.ApiListMetaPOJO;

/** One page of a staggered card grid. */
public class StaggeredPOJO {
    public ArrayList<HomeCardPOJO> list;
    public ArrayList<CardEntity> cards;
    public CardHeaderPOJO listHeader;
    public ApiListMetaPOJO meta;
}
