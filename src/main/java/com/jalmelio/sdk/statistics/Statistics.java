/*
 * Public entry point of the statistics SDK. init stores the context, schedules the night-time
 * delayed reports and resends offline events. onEvent wraps each event and hands it to a fresh
 * EventQueue on the single worker thread, so events are stored and uploaded one at a time in call
 * order. Each task builds its queue with the strategy for its purpose: hourly for new events and
 * offline for resends.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;

import com.jalmelio.sdk.statistics.event.CachedEvent;
import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.handler.EventHandlers;
import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.event.report.ReportStrategyFactory;
import com.jalmelio.sdk.statistics.event.scheduler.delay.DelayDataScheduler;
import com.jalmelio.sdk.statistics.event.storage.EventDatabase;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计 SDK 入口: 事件先存入 mx_stat.db, 再按当前时段的上报策略发往 SdkConfig.getReportUrl()
 */
public class Statistics {

    /** 入库与上报都在这一条后台线程上依次进行 */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void init(Context context) {
        SdkConfig.init(context);
        new DelayDataScheduler().schedule();
        sendOffline();
    }

    public static void onEvent(String name, LinkedHashMap<String, String> params) {
        // Events sent before init are dropped without notice.
        if (SdkConfig.getContext() == null) return;
        final Event event = new Event(name, params);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                EventQueue queue = new EventQueue(new EventDatabase());
                // Each event gets its own queue instance, but all of them work on the same
                // database.
                queue.setUploadStrategy(ReportStrategyFactory.createHourlyStrategy());
                queue.setAddListener(EventHandlers.getCommitHandler());
                queue.add(new CachedEvent(event));
            }
        });
    }

    /** 补发此前上报失败而转为离线的事件 */
    static void sendOffline() {
        // Also called by NetworkCheckingReceiver when the network returns, and runs after any
        // event work already queued.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                EventQueue queue = new EventQueue(new EventDatabase());
                queue.setUploadStrategy(ReportStrategyFactory.createOfflineStrategy());
                queue.canUpload();
            }
        });
    }
}
