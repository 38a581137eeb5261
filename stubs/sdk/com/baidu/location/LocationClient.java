/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which no
 * registry serves. start() answers at once with the device's last known fix from Android's
 * LocationManager (GPS, then network); without one, or without the permission, it answers
 * TypeCriteriaException, as the SDK does when it has nothing to locate by.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        BDLocation result = new BDLocation(BDLocation.TypeCriteriaException, null);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps != null) {
                result = new BDLocation(BDLocation.TypeGpsLocation, gps);
            } else if (net != null) {
                result = new BDLocation(BDLocation.TypeNetWorkLocation, net);
            }
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            if (started) {
                listener.onReceiveLocation(result);
            }
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
