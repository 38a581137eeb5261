/*
 * Stand-in for the Getui push SDK's long-running push service (com.igexin.sdk.PushService). No
 * push server is reached: the service only runs.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
