/*
 * Gathers device and build details sent with each request: the constructor reads the version code
 * and name and the CHANNEL meta-data from the package manager and the device id from
 * TelephonyManager, and toJson returns them as a JSON object string. SignInterceptor builds a new
 * instance per request, so these lookups repeat on every call.
 */
package com.jalmelio.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ClientInfo {

    private String imei = "";
    private String channel = "";
    private int versionCode = 0;
    private String versionName = "";

    public ClientInfo() {
        Context context = AppConfig.getApplication();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, hence the guard; isEmpty
            // then treats null and empty alike and falls back to "default".
            channel = appInfo.metaData != null ? appInfo.metaData.getString("CHANNEL") : null;
            if(TextUtils.isEmpty(channel)){
                channel = "default";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TelephonyManager manager = (TelephonyManager) AppConfig.getApplication().
                getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // getDeviceId can throw, for example a SecurityException without the phone-state
            // permission; any exception leaves imei at its initial empty string.
            imei = manager.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String toJson(){
        Map map = new HashMap();
        map.put("channel", channel);
        map.put("", versionName);
        map.put("vcode", versionCode);
        map.put("imei",imei);
        Gson gson = new Gson();
        return gson.toJson(map);
    }
}
