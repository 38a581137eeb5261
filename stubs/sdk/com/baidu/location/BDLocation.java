/*
 * Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation). It carries what
 * an Android fix gives (position, time, accuracy, altitude, speed, bearing); Baidu's geocoding
 * (address, city, points of interest) is not rebuilt and stays empty.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final Location fix;

    public BDLocation(int locType, Location fix) {
        this.locType = locType;
        this.fix = fix;
    }

    public int getLocType() { return locType; }
    public String getLocTypeDescription() { return fix == null ? "no fix" : fix.getProvider(); }
    public String getTime() {
        return fix == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
    }
    public double getLatitude() { return fix == null ? 0 : fix.getLatitude(); }
    public double getLongitude() { return fix == null ? 0 : fix.getLongitude(); }
    public float getRadius() { return fix == null ? 0 : fix.getAccuracy(); }
    public boolean hasAltitude() { return fix != null && fix.hasAltitude(); }
    public double getAltitude() { return fix == null ? 0 : fix.getAltitude(); }
    public float getSpeed() { return fix == null ? 0 : fix.getSpeed(); }
    public float getDirection() { return fix == null ? 0 : fix.getBearing(); }
    /**
     * These three values are fixed (0, 0 and -1) whatever the wrapped fix holds, where the Baidu
     * SDK fills them from its own positioning.
     */
    public int getSatelliteNumber() { return 0; }
    public int getGpsAccuracyStatus() { return 0; }
    public int getUserIndoorState() { return -1; }
    public String getCountryCode() { return null; }
    public String getCountry() { return null; }
    public String getCityCode() { return null; }
    public String getCity() { return null; }
    public String getDistrict() { return null; }
    public String getStreet() { return null; }
    public String getAddrStr() { return null; }
    public String getLocationDescribe() { return null; }
    public String getOperators() { return null; }
    public List<Poi> getPoiList() { return null; }
}
