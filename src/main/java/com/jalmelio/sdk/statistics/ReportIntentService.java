/*
 * Handles only the delayed-report action. It initialises SdkConfig first, so the queue has a
 * context even when the service starts on its own, then builds an event queue over the database
 * with the delay strategy and asks it to upload.
 */
package com.jalmelio.sdk.statistics;

import android.app.IntentService;
import android.content.Intent;

import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.report.ReportStrategyFactory;
import com.jalmelio.sdk.statistics.event.storage.EventDatabase;

/**
 * 夜间(1点-7点)每小时由 DelayDataScheduler 的闹钟启动, 上报已到发送时间的延迟事件
 */
public class ReportIntentService extends IntentService {

    public ReportIntentService() {
        super("ReportIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and other actions are ignored.
        if (intent == null || !"statistics_action_report_delay".equals(intent.getAction())) return;
        SdkConfig.init(this);
        EventQueue queue = new EventQueue(new EventDatabase());
        queue.setUploadStrategy(ReportStrategyFactory.createDelayStrategy());
        queue.canUpload();
    }
}
