/*
 * Collects device values for statistics reports, reading the system each time a getter is called.
 * The IMEI, MAC and IP getters return an empty string on failure instead of throwing. The context
 * is taken from SdkConfig when the object is created, so SdkConfig.init must run first.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 设备侧信息: 标识、分辨率、语言、IP 与网络类型
 */
public class DeviceInfo {

    public enum NetType { NONE, WIFI, MOBILE, OTHER }

    private final Context context = SdkConfig.getContext();

    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a missing permission, gives an empty string.
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getMacAddress() {
        // Reads the wlan0 interface's address from sysfs, taking only the first line.
        try (BufferedReader in = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
            String line = in.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public String getResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels, for example "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address across all interfaces, in the order the
            // system lists them.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public NetType getNetType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as NONE.
        if (info == null || !info.isConnected()) return NetType.NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetType.WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NetType.MOBILE;
        return NetType.OTHER;
    }
}
