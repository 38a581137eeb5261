/*
 * Standard-strategy variant with type 2 whose process does nothing, so its events go only through
 * sendPending. sendPending uploads batches a second apart, stops at the first failure and leaves
 * the shared last report time unchanged; shouldReport is always true.
 */
package com.jalmelio.sdk.statistics.event.report.strategy;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventQueue;

public class DelayReportStrategy extends StandardReportStrategy {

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
    public int getType() {
        return 2;
    }

    @Override
    public void process(EventQueue eventQueue) {

    }

    @Override
    public boolean shouldReport(EventQueue eventQueue) {
        return true;
    }

}
