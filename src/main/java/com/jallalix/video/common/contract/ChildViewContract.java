package com.jallalix.video.common.contract;

/**
 * A content view (controller) and its host (listener) that switches between loading, content and
 * error. States: 0 reset to loading, 1 content, 2 error with a message, 3 network error.
 */
public interface ChildViewContract {

    interface ChildViewController {
        void setOnChildViewListener(ChildViewListener listener);

        void onStateChanged(int state);
    }

    interface ChildViewListener {
        void switchState(int state);

        void updateState(int state, Object param);
    }
}
