/*
 * Default strategy for type 0 events. process sends every pending batch through report, pausing
 * one second between batches, and records the time only when all batches succeed. On success the
 * queue's deleteEvents runs; on failure event types are reset and updated and a
 * NetworkCheckingReceiver is registered.
 */
package com.jalmelio.sdk.statistics.event.report.strategy;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.SdkConfig;
import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.report.ReportStrategy;

public class StandardReportStrategy extends ReportStrategy {

    /**
     * Static, so every instance and subclass shares it; starting at 0 makes the first interval
     * check compare against the full epoch time in milliseconds.
     */
    private static long lastReportTime = 0;

    @Override
    public void process(EventQueue eventQueue) {
        sendPending(eventQueue);
    }

    @Override
    public boolean sendPending(EventQueue eventQueue) {
        while (eventQueue.loadNextBatch()) {
            boolean success = report(eventQueue);
            if (!success) {
                return false;
            }
            SystemClock.sleep(1000);
        }
        lastReportTime = System.currentTimeMillis();
        return true;
    }

    @Override
    protected void onSuccess(EventQueue eventQueue) {
        eventQueue.deleteEvents();
    }

    @Override
    protected void onFailure(EventQueue eventQueue) {
        eventQueue.resetEventTypes();
        eventQueue.updateEventTypes();
        NetworkCheckingReceiver netCheck = new NetworkCheckingReceiver();
        netCheck.register();
    }

    // Reports when enough events are cached or the report interval has passed
    @Override
    public boolean shouldReport(EventQueue eventQueue) {
        int cacheSize = eventQueue.countEvents(getType());
        if (cacheSize == 0) {
            return false;
        }
        if (eventQueue.countEvents(getType()) >= SdkConfig.getReportThreshold()) {
            return true;
        }
        long currTime = System.currentTimeMillis();
        // Example: with 10 events cached, a threshold of 50 and an interval of 300000 ms, a send
        // 120000 ms ago gives false and one 400000 ms ago gives true.
        if (currTime - lastReportTime >= SdkConfig.getReportInterval()) {
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        return 0;
    }

}
