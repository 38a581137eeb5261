package com.tencent.liteav.demo.youyoung.music.pojo;

import java.util.List;

/** The music picker's tabs; a tab with an api lists online music from it. */
public class NetMusicPojo {
    public List<MusicTabPojo> tabs;

    public class MusicTabPojo {
        public String name;
        public String api;
    }
}
