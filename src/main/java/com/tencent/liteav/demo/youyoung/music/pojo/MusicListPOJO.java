package com.tencent.liteav.demo.youyoung.music.pojo;

import java.util.List;

import netlib.model.POJO.ApiListMetaPOJO;

/** One page of the music list; meta.next links the next page. */
public class MusicListPOJO {
    public List<MusicPOJO> list;
    public ApiListMetaPOJO meta;
}
