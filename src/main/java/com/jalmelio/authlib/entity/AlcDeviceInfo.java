/*
 * Collects device, app and network details into one DeviceSummaryEntity, which can be sent as
 * JSON. One process-wide instance is reached through getInstance, whose first call stores the
 * application context and the alc_session preferences that every later lookup needs. Most getters
 * read their value once and cache it in a field, with null, 0 or -1 meaning not yet read.
 * Identifiers that come back empty fall back to a value kept in the preferences, or to a newly
 * generated one. getSummary assembles all of these and then caches the whole entity.
 */
package com.jalmelio.authlib.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import netlib.model.entity.DeviceSummaryEntity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 获取设备mac、imei、androidID、版本号、下载渠道信息等.
 */
public class AlcDeviceInfo {

    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_WAP = "wap";
    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_DISCONNECT = "disconnect";
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";

    private boolean isInitialized = false;

    private DeviceSummaryEntity summary;
    private String imei;
    private String imsi;
    private String androidId;
    private String channel;
    private int versionCode;
    private String versionName;
    private String netType;
    private long firstInstallTime = -1;
    private String mac;
    private String subChannel;
    private Context mContext;
    private SharedPreferences mPreferences;

    /**
     * Build values are copied when the instance is constructed, so they stay fixed for the life of
     * the process.
     */
    private String model = Build.MODEL;
    private String manufacturer = Build.MANUFACTURER;
    private int sdk = Build.VERSION.SDK_INT;
    private String release = Build.VERSION.RELEASE;

    /**
     * The context matters only on the first call; later calls return the same instance whatever
     * context is passed.
     */
    public static AlcDeviceInfo getInstance(Context context) {
        return SingletonHolder.instance.init(context);
    }

    /**
     * The holder class, and with it the instance, is initialized on the first getInstance call, so
     * class initialization gives one-time creation.
     */
    private static class SingletonHolder {
        static final AlcDeviceInfo instance = new AlcDeviceInfo();
    }

    private AlcDeviceInfo init(Context context) {
        if (!isInitialized) {
            mContext = context.getApplicationContext();
            isInitialized = true;
            // Preferences come from the passed context under the name alc_session, and the keys
            // imei, imsi, androidId and subChannel are kept there.
            mPreferences = context.getSharedPreferences("alc_session", Context.MODE_APPEND);
        }
        return this;
    }

    public String getSummaryString() {
        Gson json = new Gson();
        return json.toJson(getSummary());
    }

    public DeviceSummaryEntity getSummary() {
        // Once built, the summary is returned as is, so later changes such as a new network type
        // or a sub-channel set after this call do not show up in it.
        if (summary != null) return summary;

        summary = new DeviceSummaryEntity();
        summary.imei = getImei();
        summary.imsi = getImsi();
        summary.androidId = getAndroidID();
        summary.mac = getMacAddress();

        summary.ver = getVersionName();
        summary.vcode = getVersionCode();
        summary.channel = getChannel();
        summary.subChannel = getSubChannel();
        summary.net = getNetworkTypeName();

        summary.install = getFistInstallTime();

        summary.model = model;
        summary.manufacturer = manufacturer;
        summary.sdk = sdk;
        summary.release = release;

        summary.dpi = getDpi();
        return summary;
    }

    public String getNetworkTypeName() {
        // This local variable shadows the field, so the network type is read again on every call
        // and never cached.
        String netType = NETWORK_TYPE_DISCONNECT;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if ("WIFI".equalsIgnoreCase(type)) {
                netType = NETWORK_TYPE_WIFI;
            } else if ("MOBILE".equalsIgnoreCase(type)) {
                // A non-empty http.proxyHost on a mobile connection is reported as wap. Example:
                // MOBILE with no proxy on LTE gives 3g, and on EDGE gives 2g.
                String proxyHost = System.getProperty("http.proxyHost");
                if (TextUtils.isEmpty(proxyHost)) {
                    netType = isFastMobileNetwork(mContext) ? NETWORK_TYPE_3G : NETWORK_TYPE_2G;
                } else {
                    netType = NETWORK_TYPE_WAP;
                }
            } else {
                netType = NETWORK_TYPE_UNKNOWN;
            }
        }
        return netType;
    }


    /**
     * Sorts mobile radio types into fast (reported as 3g) and slow (2g); any type not listed, and
     * a missing TelephonyManager, count as slow.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager teleManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (teleManager == null)
            return false;

        switch (teleManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true; // ~ 10+ Mbps
            default:
                return false;
        }
    }


    /**
     * imei and imsi are both filled by the same ensureTelephonyManager call, so the first call to
     * either getter also sets the other.
     */
    public String getImei() {
        if (imei == null)
            ensureTelephonyManager();
        return imei;
    }

    public String getImsi() {
        if (imsi == null)
            ensureTelephonyManager();
        return imsi;
    }


    /**
     * Reads ANDROID_ID once; an empty result is replaced by the stored or generated androidId key,
     * so the value stays the same across launches once stored.
     */
    public String getAndroidID() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = genKeyWithNotEmpty("androidId", androidId);
        }
        return androidId;
    }


    public String getVersionName(){
        if(versionName == null)
            ensurePackageInfo();
        return versionName;
    }

    /**
     * 0 means not yet read, so an app whose real versionCode is 0 queries the package manager
     * again on every call.
     */
    public int getVersionCode() {
        if(versionCode == 0)
            ensurePackageInfo();
        return versionCode;
    }

    /**
     * commit writes synchronously; getSubChannel reads the preference back on every call instead
     * of caching it.
     */
    public void setSubChannel(String sub) {
        mPreferences.edit().putString("subChannel", sub).commit();
    }

    public String getSubChannel() {
        return mPreferences.getString("subChannel", null);
    }

    public String getChannel() {
        // The channel comes from the manifest meta-data key Y_CHANNEL_VALUE, and becomes default
        // when that is missing or empty. If the package lookup fails, the field stays null and the
        // lookup repeats on the next call.
        if (channel == null) {
            try {
                PackageManager packageManager = mContext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(mContext.getPackageName(),
                                PackageManager.GET_META_DATA);
                channel = applicationInfo.metaData == null ? null
                        : applicationInfo.metaData.getString("Y_CHANNEL_VALUE");
                if (TextUtils.isEmpty(channel))
                    channel = "default";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * -1 marks not yet read; ensurePackageInfo fills this together with versionName and
     * versionCode in one package lookup.
     */
    public long getFistInstallTime(){
        if(firstInstallTime == -1)
            ensurePackageInfo();
        return firstInstallTime;
    }

    public String getMacAddress() {
        // A cached value is returned even when it is empty, because the file fallback can yield an
        // empty string rather than null.
        if(mac != null)
            return mac;

        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        mac = info.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            mac = getMacAddressByFile();
        }
        return mac;
    }

    /**
     * Sets all three package fields at once. On NameNotFoundException they keep their marker
     * values, so the calling getter returns null, 0 or -1 and tries again next time.
     */
    private void ensurePackageInfo() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen size in pixels from the system display metrics, not a density; e.g. 1080
     * wide and 1920 high gives 1080*1920.
     */
    private String getDpi() {
        String dpi;
        int _Width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int _Height = Resources.getSystem().getDisplayMetrics().heightPixels;
        dpi = String.valueOf(_Width) + "*" + String.valueOf(_Height);
        return dpi;
    }


    /**
     * Both the device id and subscriber id reads are guarded. If one fails, its value falls back
     * to the stored or generated value.
     */
    private void ensureTelephonyManager() {
        TelephonyManager telephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = telephonyMgr.getDeviceId();
        } catch (Exception e) {
        }
        // imei is built from the local deviceId, which stays null when the read throws, for
        // example a SecurityException without the phone-state permission.
        imei = genKeyWithNotEmpty("imei", deviceId);

        try {
            // If this read throws, imsi keeps its earlier value, null on the first call, before
            // the fallback below.
            imsi = telephonyMgr.getSubscriberId();
        } catch (Exception e) {
        }
        imsi = genKeyWithNotEmpty("imsi", imsi);
    }

    /**
     * Returns value unchanged when it is non-empty. Otherwise it returns the stored preference
     * under key, and if that is empty too, a new ShortUUID saved with commit so later launches
     * reuse it. Example: an empty deviceId on the first run stores a generated imei that is
     * returned from then on.
     */
    private String genKeyWithNotEmpty(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            value = mPreferences.getString(key, null);

            if (TextUtils.isEmpty(value)) {
                value = ShortUUID.generate();
                mPreferences.edit().putString(key, value).commit();
            }
        }
        return value;
    }

    private String getMacAddressByFile(){
        String result = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // wlan0 is tried first and eth0 only when the wlan0 file cannot be opened; if neither
            // opens, the empty string is returned.
            fr = new FileReader("/sys/class/net/wlan0/address");
        } catch (FileNotFoundException e) {
            try {
                fr = new FileReader("/sys/class/net/eth0/address");
            } catch (FileNotFoundException e1) {
            }
        }
        try {
            if (fr != null) {
                br = new BufferedReader(fr, 1024);
                // Only the first line is used; readLine gives null for an empty file, and that
                // null becomes the result.
                result = br.readLine();
            }
        } catch (IOException e) { } finally {
            if (null != fr) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
