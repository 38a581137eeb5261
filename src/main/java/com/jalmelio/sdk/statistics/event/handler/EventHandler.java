/*
 * Contract for a handler that acts on a queue of events.
 */
package com.jalmelio.sdk.statistics.event.handler;

import com.jalmelio.sdk.statistics.event.EventQueue;

public interface EventHandler {
    void handle(EventQueue events);
}
