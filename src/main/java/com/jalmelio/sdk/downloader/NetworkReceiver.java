/*
 * Registers a single connectivity-change BroadcastReceiver on demand. When a change arrives while
 * the network is connected, it asks DownloadService to resume auto-paused tasks and unregisters
 * itself.
 */
package com.jalmelio.sdk.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalmelio.sdk.downloader.utils.DownloadLogger;
import com.jalmelio.sdk.downloader.utils.NetworkUtil;

/**
 * Listens for connectivity changes.
 * When the network is connected, resumes the auto-stopped tasks and unregisters itself.
 */
class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "com.jalmelio.sdk.downloader.NetworkReceiver";

    /**
     * Non-null while registered; start returns early in that case, so at most one registration is
     * made through start.
     */
    private static NetworkReceiver instance;

    static void start() {
        if (instance != null) {
            return;
        }
        DownloadLogger.d(TAG, "start()");
        try {
            instance = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Registers on the context held by DownloadConfig, and stop unregisters from the same
            // one.
            DownloadConfig.getContext().registerReceiver(instance, intentFilter);
        } catch (Exception e) {
            // Registration failures are only logged.
            DownloadLogger.e(TAG, "start()", e);
        }
    }

    static void stop() {
        if (instance == null) {
            return;
        }
        DownloadLogger.d(TAG, "stop()");
        try {
            DownloadConfig.getContext().unregisterReceiver(instance);
        } catch (Exception e) {
            DownloadLogger.e(TAG, "stop()", e);
        }
        // Cleared even if unregistering threw, so the next start registers afresh.
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadLogger.d(TAG, "onReceive()");
        // Broadcasts that arrive while still disconnected are ignored, and the receiver stays
        // registered.
        if (NetworkUtil.isNetworkConnected()) {
            //Resume the auto-stopped tasks.
            Intent intentResume = new Intent(context, DownloadService.class);
            intentResume.setAction("action_resume_task_auto_stopped");
            // Restricting the intent to this app's package keeps the resume command inside the
            // app.
            intentResume.setPackage(context.getPackageName());
            context.startService(intentResume);

            //Unregister NetworkReceiver
            stop();
        }
    }
}
