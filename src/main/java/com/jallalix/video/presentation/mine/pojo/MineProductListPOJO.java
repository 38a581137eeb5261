/*
 * Holds one page of the user's products. MineProductFragment reads list, meta.next for paging, and
 * meta.total for the count.
 */
package com.jallalix.video.presentation.mine.pojo;

import com.jallalix.video.card.pojo.VideoMainItem;
import netlib.model.POJO.ApiListMetaPOJO;

import java.util.ArrayList;

/**
 * 个人作品列表
 */
public class MineProductListPOJO {
    public ArrayList<VideoMainItem> list;
    public ApiListMetaPOJO meta;
}
