/*
 * Builds danmaku entries from a DanmakuContext and sends reports over the network. report is
 * static and fire-and-forget. createDanmaku fills one entry from text, time and a highlight flag,
 * using dpToPx to turn dp into pixels via the screen's scaled density.
 */
package com.jallalix.video.presentation.play.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.jalmelio.netlib.request.RequestHelper;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import rx.Subscriber;

public class DanmakuManager {

    private DanmakuContext danmakuContext;
    private Context context;
    private master.flame.danmaku.danmaku.a.a danmakuView;

    public DanmakuManager(Context context, DanmakuContext danmakuContext, master.flame.danmaku.danmaku.a.a danmakuView) {
        this.context = context;
        this.danmakuContext = danmakuContext;
        this.danmakuView = danmakuView;
    }

    /**
     * Appends desc and current_time to url with "&", so url must already carry a query string.
     * content is percent-encoded by Uri.encode, and the reply and any error are ignored.
     */
    public static void report(String url, String content, long progress) {
        RequestHelper.request(url + "&desc=" + Uri.encode(content) + "&current_time=" + progress, Boolean.class)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    public master.flame.danmaku.danmaku.model.d createDanmaku(String content, long time, boolean light) {
        master.flame.danmaku.danmaku.model.d danmaku = danmakuContext.u.a(1);

        danmaku.b_3 = content;
        danmaku.m = 5;
        danmaku.k = dpToPx(18);
        danmaku.f = Color.WHITE;
        danmaku.i = Color.GRAY;
        // Light entries get two extra fields set after the common ones.
        danmaku.d(time);
        if (light) {
            danmaku.l = 0xFF00FFAA;
            danmaku.n = 1;
        }
        return danmaku;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 18 dp at scaledDensity 2.75
        // gives 49.5 + 0.5 = 50.
        return (int) (dp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
