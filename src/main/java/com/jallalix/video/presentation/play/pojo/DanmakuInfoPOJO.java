/*
 * Danmaku list response holding paging metadata and the danmaku entries.
 */
package com.jallalix.video.presentation.play.pojo;

import netlib.model.POJO.ApiListMetaPOJO;

import java.util.ArrayList;

public class DanmakuInfoPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<DanmakuPOJO> list;
}
