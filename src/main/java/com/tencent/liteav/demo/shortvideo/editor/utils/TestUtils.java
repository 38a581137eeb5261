/*
 * Formats a record result into one readable line, printing "null" for a missing result.
 */
package com.tencent.liteav.demo.shortvideo.editor.utils;

import com.tencent.ugc.TXRecordCommon;

public class TestUtils {

    public static String getTXRecordResultStr(TXRecordCommon.TXRecordResult result) {
        if (result == null) {
            return "null";
        }
        return "TXRecordResult{retCode=" + result.retCode + ", descMsg=" + result.descMsg
                + ", videoPath=" + result.videoPath + ", coverPath=" + result.coverPath + "}";
    }
}
