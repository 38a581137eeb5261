package com.jallalix.video.common.contract;

import android.net.Uri;

import com.jallalix.video.common.contract.pojo.TargetAblePOJO;

/**
 * Opens in-app targets ("jallalix://host/path?url=...") from views that only hold a Context.
 */
public interface TargetNavigator {

    void handleTarget(TargetAblePOJO target);

    void openUri(String uri);

    void openUri(Uri uri);

    void toast(String msg);

    /** Runs the task; with flag bit 1 set it runs only while the device is online. */
    void runWhenOnline(Runnable task, int flag);
}
