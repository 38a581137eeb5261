/*
 * Hands out one shared instance of each event handler, creating it on the first request, so later
 * calls return the same object.
 */
package com.jalmelio.sdk.statistics.event.handler;

import com.jalmelio.sdk.statistics.event.handler.impl.CommitHandler;
import com.jalmelio.sdk.statistics.event.handler.impl.NoopHandler;

public class EventHandlers {
    /**
     * Both start null and are filled only by their getters; nothing here resets them.
     */
    private static EventHandler noopHandler, commitHandler;

    public static EventHandler getNoopHandler() {
        if (noopHandler == null) {
            noopHandler = new NoopHandler();
        }
        return noopHandler;
    }

    public static EventHandler getCommitHandler() {
        if (commitHandler == null) {
            commitHandler = new CommitHandler();
        }
        return commitHandler;
    }
}
