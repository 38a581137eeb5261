package com.cyranor.filterlibrary.bean;

/** The video effects the editor offers, each under the label the effect list shows. */
public enum EffectType {
    SOUL_OUT("灵魂出窍"),
    SHAKE("抖动"),
    ILLUSION("幻觉"),
    SCALE("缩放"),
    GLITTER_WHITE("闪白"),
    BLUR_SPLIT("模糊分屏"),
    BW_THREE("黑白三屏"),
    TWO_SPLIT("两屏"),
    THREE_SPLIT("三屏"),
    FOUR_SPLIT("四屏"),
    SIX_SPLIT("六屏"),
    NINE_SPLIT("九屏");

    private final String name;

    EffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
