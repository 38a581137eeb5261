package com.jallalix.video.presentation.search.pojo;

import com.jallalix.video.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

public class SearchResultPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<HuatiPOJO> list;
}
