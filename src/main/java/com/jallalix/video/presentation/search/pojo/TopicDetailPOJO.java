/*
 * One page of a topic's detail: a header, the items on that page and the list paging metadata.
 */
package com.jallalix.video.presentation.search.pojo;

import netlib.model.POJO.ApiListMetaPOJO;

import java.util.List;

public class TopicDetailPOJO {
    public TopicHeaderPOJO header;
    public List<TopicItemPOJO> list;

    public ApiListMetaPOJO meta;

}
