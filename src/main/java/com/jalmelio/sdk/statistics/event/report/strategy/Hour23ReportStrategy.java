/*
 * Keeps the standard type 0 and process, so process runs this sendPending: batches go a second
 * apart until one fails, the shared last report time is not updated, and shouldReport is always
 * true.
 */
package com.jalmelio.sdk.statistics.event.report.strategy;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventQueue;

public class Hour23ReportStrategy extends StandardReportStrategy {

    @Override
    public boolean sendPending(EventQueue eventQueue) {
        while (eventQueue.loadNextBatch()) {
            boolean success = report(eventQueue);
            if (!success) {
                return false;
            }
            SystemClock.sleep(1000);
        }
        return true;
    }

    @Override
    public boolean shouldReport(EventQueue eventQueue) {
        return true;
    }

}
