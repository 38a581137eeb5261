package com.jallalix.video.common.contract;

/**
 * A list view and its host, reporting load results as status codes (1 completed, 2 error).
 */
public interface MainViewContract {

    interface View {
        void setOnChildViewListener(Callback callback);

        void onStatusChanged(int status);
    }

    interface Callback {
        void onStatusError(int status, String message);

        void onStatusCompleted(int status);
    }
}
