/*
 * Report strategy that does nothing when events are processed and uploads only when sendPending
 * walks the stored batches; onSuccess deletes the queue's events while onFailure keeps them.
 */
package com.jalmelio.sdk.statistics.event.strategy.delayed;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.report.ReportStrategy;

public class DelayedStrategy extends ReportStrategy {
    @Override public void process(EventQueue events) {}

    @Override protected void onSuccess(EventQueue events) {
        events.deleteEvents();
    }

    @Override protected void onFailure(EventQueue events) {}

    // Reports the stored batches one after another, pausing between uploads
    @Override public boolean sendPending(EventQueue events) {
        while (events.loadNextBatch()) {
            if (!report(events)) return false;
            // Sleeps one second after every successful report, the last included, so three batches
            // cost three seconds of waiting; the first failed report stops the loop and returns
            // false.
            SystemClock.sleep(1000);
        }
        return true;
    }

    @Override public int getType() {
        return 1;
    }
}
