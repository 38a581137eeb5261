/*
 * Gathers device and app facts into a DeviceSummaryEntity and turns it into JSON with Gson. These
 * facts are the telephony ids, Android id, MAC, version, channel, network type, install time,
 * build fields and screen size. One shared instance lives in a lazy holder. getInstance binds it
 * to the application context and a "net_session" preferences file, which the getters use, so the
 * getters need getInstance to have run first. Most values are looked up once and then kept in
 * fields. An id the system withholds is replaced by a random id stored in the preferences, so
 * later runs report the same one.
 */
package com.jalmelio.netlib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import netlib.model.entity.DeviceSummaryEntity;
import com.jalmelio.netlib.util.IdGenerator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息收集 单例模式
 */

public class DeviceInfo {

    private Context appContext;
    private SharedPreferences prefs;

    /**
     * Binding happens only once; a later getInstance call with another context is ignored.
     */
    private boolean initialized = false;

    /**
     * -1 means "not loaded yet" and triggers loadPackageInfo on first access.
     */
    private long installTime = -1;
    private String versionName;
    private String mac;
    private String model;
    private String release;
    private String manufacturer;
    private int sdkVersion;
    private String channel;
    private String androidId;
    private String imei;
    private String imsi;
    private int versionCode;
    private DeviceSummaryEntity summary;

    /**
     * The build fields are read once here and never change afterwards.
     */
    public DeviceInfo() {
        model = android.os.Build.MODEL;
        release = android.os.Build.VERSION.RELEASE;
        manufacturer = android.os.Build.MANUFACTURER;
        sdkVersion = android.os.Build.VERSION.SDK_INT;
    }

    public static DeviceInfo getInstance(Context mContext) {
        // The instance is created when DeviceInfoHolder is first loaded, that is, on the first
        // getInstance call.
        return DeviceInfoHolder.instance.initContext(mContext);
    }

    private DeviceInfo initContext(Context mContext) {
        if (!initialized) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not held by the shared instance.
            appContext = mContext.getApplicationContext();
            initialized = true;
            prefs = mContext.getSharedPreferences("net_session", Context.MODE_APPEND);
        }
        return DeviceInfoHolder.instance;
    }

    public String toJson() {
        return new Gson().toJson(getSummary());
    }

    public DeviceSummaryEntity getSummary() {
        // After the first call the same object comes back, with its network type frozen at that
        // time; toJsonUncached and buildSummary give fresh values.
        if (summary != null)
            return summary;
        summary = new DeviceSummaryEntity();
        summary.imei = getImei();
        summary.imsi = getImsi();
        summary.androidId = getAndroidId();
        summary.mac = getMacAddress();
        summary.ver = getVersionName();
        summary.vcode = getVersionCode();
        summary.channel = getChannel();
        summary.subChannel = getSubChannel();
        summary.net = getNetworkType();
        summary.install = getInstallTime();
        summary.model = model;
        summary.manufacturer = manufacturer;
        summary.sdk = sdkVersion;
        summary.release = release;
        summary.dpi = getScreenResolution();
        return summary;
    }

    public String toJsonUncached() {
        return new Gson().toJson(buildSummary());
    }

    /**
     * Fills the same fields as getSummary but into a new object on every call. Network type,
     * sub-channel and screen size are read again, while the other getters still reuse their kept
     * fields.
     */
    public DeviceSummaryEntity buildSummary() {
        DeviceSummaryEntity summary = new DeviceSummaryEntity();
        summary.imei = getImei();
        summary.imsi = getImsi();
        summary.androidId = getAndroidId();
        summary.mac = getMacAddress();
        summary.ver = getVersionName();
        summary.vcode = getVersionCode();
        summary.channel = getChannel();
        summary.subChannel = getSubChannel();
        summary.net = getNetworkType();
        summary.install = getInstallTime();
        summary.model = model;
        summary.manufacturer = manufacturer;
        summary.sdk = sdkVersion;
        summary.release = release;
        summary.dpi = getScreenResolution();
        return summary;
    }

    /**
     * Connected Wi-Fi gives "wifi". Connected mobile gives "wap" when http.proxyHost is set,
     * otherwise "3g" or "2g" from is3GNetwork. Any other connected type gives "unknown". No
     * manager, no active network or not connected gives "disconnect".
     */
    public String getNetworkType() {
        ConnectivityManager cmanager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cmanager != null) {
            NetworkInfo minfo = cmanager.getActiveNetworkInfo();
            if (minfo != null) {
                if (minfo.isConnected()) {
                    String typeName = minfo.getTypeName();
                    if ("WIFI".equalsIgnoreCase(typeName))
                        return "wifi";
                    else if ("MOBILE".equalsIgnoreCase(typeName)) {
                        String proxy = System.getProperty("http.proxyHost");
                        if (TextUtils.isEmpty(proxy)) {
                            return is3GNetwork(appContext) ? "3g" : "2g";
                        } else
                            return "wap";
                    } else
                        return "unknown";
                }
            }
        }
        return "disconnect";
    }

    /**
     * LTE and the HSPA/EVDO/UMTS family count as true; GPRS, EDGE, CDMA, 1xRTT, iDEN, unknown and
     * any type not listed count as false.
     */
    private static boolean is3GNetwork(Context context) {
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (teleManager == null)
            return false;
        int networkType = teleManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            default:
                return false;
        }
    }

    public String getImei() {
        // One load fills both imei and imsi, never leaving either null, so the load runs at most
        // once.
        if (imei == null)
            loadTelephonyIds();
        return imei;
    }

    public String getImsi() {
        if (imsi == null)
            loadTelephonyIds();
        return imsi;
    }


    public String getAndroidId() {
        if (androidId == null) {
            this.androidId = Settings.Secure.getString(appContext
                            .getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // An empty system value is replaced by the stored id under "androidId", or by a new
            // one.
            androidId = getOrCreateId("androidId", this.androidId);
        }
        return androidId;
    }

    public String getVersionName() {
        if (versionName == null)
            loadPackageInfo();
        return this.versionName;
    }

    public int getVersionCode() {
        if (versionCode == 0)
            loadPackageInfo();
        return versionCode;
    }

    public String getSubChannel() {
        // Read from preferences on each call; null when the key was never written.
        return prefs.getString("subChannel", null);
    }

    public String getChannel() {
        if (channel == null) {
            try {
                PackageManager packageManager = appContext.getPackageManager();
                ApplicationInfo applicationInfo;

                applicationInfo = packageManager
                        .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

                Bundle bundle = applicationInfo.metaData;
                // Comes from the manifest meta-data key "Y_CHANNEL_VALUE"; an empty or missing
                // value becomes "default".
                channel = bundle.getString("Y_CHANNEL_VALUE");
                if (TextUtils.isEmpty(channel))
                    channel = "default";
            } catch (PackageManager.NameNotFoundException e) {
                // On this failure channel stays null, so the next call tries again.
                e.printStackTrace();
            }
        }
        return channel;
    }

    public long getInstallTime() {
        if (installTime == -1)
            this.loadPackageInfo();
        return installTime;
    }

    public String getMacAddress() {
        if (mac != null)
            return mac;

        WifiManager wm = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        // When the Wi-Fi manager reports no address, the sysfs files are read instead.
        mac = wm.getConnectionInfo().getMacAddress();
        if (TextUtils.isEmpty(mac))
            this.mac = readMacFromFile();
        return this.mac;
    }

    private void loadPackageInfo() {
        PackageManager pm = appContext.getPackageManager();
        PackageInfo pi;
        try {
            // One call fills versionName, versionCode and installTime together, serving all three
            // getters.
            pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            this.versionName = pi.versionName;
            this.versionCode = pi.versionCode;
            this.installTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String getScreenResolution() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Width and height in pixels from the system display metrics, e.g. "1080*1920".
        return String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
    }

    private void loadTelephonyIds() {
        TelephonyManager tm = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId throws SecurityException without the phone-state permission; the catch
            // leaves the field null so a substitute is used below.
            this.imei = tm.getDeviceId();
            this.imsi = tm.getSubscriberId();
        } catch (Exception e) {
        }
        this.imei = getOrCreateId("imei", this.imei);
        this.imsi = getOrCreateId("imsi", this.imsi);
    }

    /**
     * The live value wins; otherwise the value stored under key; otherwise a new random id. For
     * example, with no IMEI and nothing stored, a 32-character id is written under "imei" and read
     * back on later runs. commit writes it synchronously before returning.
     */
    private String getOrCreateId(String key, String newValue) {
        String value = newValue;
        if (TextUtils.isEmpty(value)) {
            value = prefs.getString(key, null);
            if (TextUtils.isEmpty(value)) {
                value = IdGenerator.generate();
                prefs.edit().putString(key, value).commit();
            }
        }
        return value;
    }

    private String readMacFromFile() {
        String mac = "";
        FileReader fstream = null;
        BufferedReader in = null;
        try {
            // Tries wlan0 first, then eth0; when neither file exists, "" is returned.
            fstream = new FileReader("/sys/class/net/wlan0/address");
        } catch (FileNotFoundException e) {
            try {
                fstream = new FileReader("/sys/class/net/eth0/address");
            } catch (FileNotFoundException e1) {
                fstream = null;
            }
        }

        try {
            if (fstream != null) {
                in = new BufferedReader(fstream, 1024);
                // Only the first line is read; an empty file makes readLine return null, and that
                // null is returned.
                mac = in.readLine();
            }
        } catch (IOException e2) {
        } finally {
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mac;
    }

    /**
     * 单例Holder
     */
    private static class DeviceInfoHolder {
        /**
         * The single shared instance, created when this holder class is first used.
         */
        static final DeviceInfo instance = new DeviceInfo();
    }
}
