/*
 * Report strategy that uploads as soon as events are processed: process calls sendPending, which
 * makes a single report call. On failure the events are reset, saved and kept until a network
 * receiver is registered, while success needs no extra step.
 */
package com.jalmelio.sdk.statistics.event.strategy.immediate;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.report.ReportStrategy;

public class ImmediateStrategy extends ReportStrategy {
    @Override
    public void process(EventQueue events) {
        sendPending(events);
    }

    // Keep the events for a later retry and wait for the network to come back
    @Override protected void onFailure(EventQueue events) {
        events.resetEventTypes();
        events.saveEvents();
        new NetworkCheckingReceiver().register();
    }

    @Override protected void onSuccess(EventQueue events) {}

    @Override public boolean sendPending(EventQueue events) {
        return report(events);
    }

    @Override public int getType() {
        return -1;
    }
}
