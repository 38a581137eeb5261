/*
 * Holds two callback interfaces: a retry listener that takes a direction, and a host that
 * registers it.
 */
package com.jalmelio.authlib.ui.common;

public class UiCallbacks {

    public interface RetryListener {
        void onRetry(int direction);
    }

    public interface ChildViewHost {
        void setChildState(int state);
        void setOnChildViewListener(RetryListener listener);
    }

}
