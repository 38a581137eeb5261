/*
 * Event handler that persists the events held in the queue by asking the queue to save them.
 */
package com.jalmelio.sdk.statistics.event.handler.impl;

import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.handler.EventHandler;

public class CommitHandler implements EventHandler {
    @Override
    public void handle(EventQueue events) {
        events.saveEvents();
    }
}
