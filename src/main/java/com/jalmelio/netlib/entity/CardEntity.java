package com.jalmelio.netlib.entity;

/**
 * 列表顶部的卡片: type 决定卡片视图, data 是该视图自行解析的 JSON 字符串
 */
public class CardEntity {

    public String type;
    public String data;

    /**
     * 卡片占满整行
     */
    public int getSpan(int spanCount) {
        return spanCount;
    }
}
