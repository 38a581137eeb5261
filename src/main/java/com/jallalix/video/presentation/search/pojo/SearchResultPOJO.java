/*
 * One page of Huati search results: the items, plus paging metadata whose next field serves as the
 * next page URL.
 */
package com.jallalix.video.presentation.search.pojo;

import netlib.model.POJO.ApiListMetaPOJO;

import java.util.ArrayList;

public class SearchResultPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<HuatiPOJO> list;
}
