/*
 * Event handler whose handle method leaves the queue untouched and does nothing.
 */
package com.jalmelio.sdk.statistics.event.handler.impl;

import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.handler.EventHandler;

public class NoopHandler implements EventHandler {
    @Override
    public void handle(EventQueue events) {}
}
