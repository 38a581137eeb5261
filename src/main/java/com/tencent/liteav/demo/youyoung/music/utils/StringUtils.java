package com.tencent.liteav.demo.youyoung.music.utils;

public class StringUtils {

    /** The digits of str in order, "" for null: "m_12a3" gives "123". */
    public static String getNumFromStr(String str) {
        return str == null ? "" : str.replaceAll("[^0-9]", "");
    }
}
