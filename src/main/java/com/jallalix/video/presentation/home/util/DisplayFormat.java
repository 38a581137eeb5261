/*
 * Turns raw numbers into short display strings: a seconds timestamp into elapsed time text, and a
 * count into a value scaled to units of 10,000 or 100,000,000.
 */
package com.jallalix.video.presentation.home.util;

import java.text.DecimalFormat;

public class DisplayFormat {

    // 将秒级时间戳格式化为相对时间
    public static String formatTimeAgo(long ts) {
        long now = System.currentTimeMillis()/1000;
        // ts is in seconds; a future ts gives a negative delta and lands in the first branch.
        long delta = now - ts;

        int MINUTE = 60;
        int HOUR = 3600;
        int DAY = 24 * 3600;
        // A month counts as 30 days and a year as 12 such months, 360 days; e.g. delta 34,560,000
        // s (400 days) / 31,104,000 gives 1 year.
        int MONTH = 30 * DAY;
        int YEAR = 12 * MONTH;

        if (delta < 5*MINUTE) {
            return "刚刚";
        } else if(delta < HOUR) {
            return delta / MINUTE + "分钟前";
        }
        else if(delta < DAY) {
            return delta / HOUR + "小时前";
        }
        else if(delta < MONTH) {
            return delta / DAY + "天前";
        }
        else if(delta < YEAR) {
            return delta / MONTH + "月前";
        }
        else {
            return delta / YEAR + "年前";
        }
    }

    /**
     * @param count 数目
     * @return 以万、亿做单位
     */
    public static String formatCount(int count) {
        String val = "";    // 数量格式化后的文本
        if (count < 10000) {
            return val + count;
        }

        // "#.0" keeps one decimal: 15,000 becomes "1.5" with the 10,000 unit; 250,000,000 is first
        // formatted that way, then overwritten as "2.5" with the 100,000,000 unit.
        if (count >= 10000) {
            double dou = (count / 10000.0);
            DecimalFormat df = new DecimalFormat("#.0");
            val = df.format(dou) + "万";
        }
        if (count >= 10000 * 10000) {
            double dou = (count / 100000000.0);
            DecimalFormat df = new DecimalFormat("#.0");
            val = df.format(dou) + "亿";
        }
        return val;
    }
}
