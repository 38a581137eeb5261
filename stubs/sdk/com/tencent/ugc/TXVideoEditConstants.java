/*
 * Stand-in for the short-video SDK's editor types (com.tencent.ugc, closed LiteAV UGC SDK).
 */
package com.tencent.ugc;

import android.widget.FrameLayout;

public class TXVideoEditConstants {
    public static final int GENERATE_RESULT_OK = 0;
    public static final int GENERATE_RESULT_FAILED = -1;

    public static class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    /**
     * Only the duration is kept here, while the SDK's TXVideoInfo also gives the frame size, fps,
     * bitrate and a cover image.
     */
    public static class TXVideoInfo {
        public long duration;
    }

    public static class TXThumbnail {
        public int count;
        public int width;
        public int height;
    }
}
