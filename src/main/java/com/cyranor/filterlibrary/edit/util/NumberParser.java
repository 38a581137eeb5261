/*
 * Parses decimal text to int or long, returning a fallback (0 unless one is given) instead of
 * throwing on null, empty or unparsable input.
 */
package com.cyranor.filterlibrary.edit.util;

import android.text.TextUtils;

public class NumberParser {
    /**
     * 转换成int类型
     * @param num
     * @return
     */
    public static int parseInt(String num) {
        return parseIntOrDefault(num, 0);
    }

    /**
     * 转换成Int类型
     * @param num
     * @param defVal
     * @return
     */
    public static int parseIntOrDefault(String num, int defVal) {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(num)) {
            return defVal;
        }
        int val = defVal;
        try {
            // Integer.parseInt does not trim, so " 7" fails, as do "4.2" and "3000000000" (out of
            // int range); each failure prints the trace and returns defVal.
            val = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 转换成Long类型
     * @param num
     * @return
     */
    public static long parseLong(String num) {
        return parseLongOrDefault(num, 0);
    }

    /**
     * 转换成Long类型
     * @param num
     * @param defval
     * @return
     */
    public static long parseLongOrDefault(String num, long defval) {
        if (TextUtils.isEmpty(num)) {
            return defval;
        }
        long val = defval;
        try {
            // Any Exception falls back to defval; "3000000000" fits a long and parses, while "4.2"
            // returns defval.
            val = Long.parseLong(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

}
