package com.jalmelio.camera.demo.locationlib;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * The location client, its callback and the last location found, shared by LocationHelper and
 * LocationReceiver. init must run before LocationHelper.startLocation.
 */
public class LocationState {
    public static Context context;
    public static LocationClient client;
    public static LocationCallback receiver;
    public static MxLocationPOJO location;

    public static void init(Context c, LocationCallback callback) {
        context = c.getApplicationContext();
        receiver = callback;
        client = new LocationClient(context);
        client.registerLocationListener(new LocationReceiver(callback));
    }
}
