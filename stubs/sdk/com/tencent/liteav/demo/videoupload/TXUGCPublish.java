/*
 * Stand-in for the short-video SDK demo's cloud upload client (com.tencent.liteav.demo.videoupload,
 * the vendor's closed cloud storage service, which can't be had here). Nothing is sent: it checks
 * the request and answers, on the main thread, with a failure naming the missing service.
 */
package com.tencent.liteav.demo.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

public class TXUGCPublish {
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener l) {
        listener = l;
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        if (TextUtils.isEmpty(param.signature)) {
            result.retCode = 1012;
            result.descMsg = "signature is empty";
        } else if (param.videoPath == null || !new File(param.videoPath).exists()) {
            result.retCode = 1013;
            result.descMsg = "video file not found";
        } else {
            result.retCode = 1001;
            result.descMsg = "cloud upload service not available";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPublishComplete(result);
                }
            }
        });
        return 0;
    }
}
