package com.jallalix.video.common.pojo;

import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.card.pojo.CardHeaderPOJO;
import com.jallalix.video.card.pojo.VideoMainItem;

import java.util.ArrayList;

import netlib.model.POJO.ApiListMetaPOJO;

/** One page of a video list: items, paging (meta.next), cards and headers. */
public class VideoMainListPOJO {
    public ArrayList<VideoMainItem> list;
    public ApiListMetaPOJO meta;
    public ArrayList<CardEntity> cards;
    public CardHeaderPOJO listHeader;
    public CardHeaderPOJO header;
    public NewUserGudiePoJo act;
}
