/*
 * Listens for connectivity changes on the SDK's application context. The first broadcast that
 * finds a connected network unregisters the receiver and triggers Statistics.sendOffline.
 */
package com.jalmelio.sdk.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 上报失败后等待网络恢复: 恢复时补发离线事件并注销自身
 */
public class NetworkCheckingReceiver extends BroadcastReceiver {

    public void register() {
        SdkConfig.getContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new DeviceInfo().getNetType() == DeviceInfo.NetType.NONE) return;
        try {
            // Unregisters through the application context that register used, and ignores the
            // IllegalArgumentException thrown for a receiver that is already unregistered.
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
        Statistics.sendOffline();
    }
}
