/*
 * Supplies app-side values for statistics reports: the package name as app id, a fixed key and an
 * 8-byte key derived from it, the version name, the channel from manifest meta-data, and a session
 * id. Values are read through the context held by SdkConfig, so SdkConfig.init must have run
 * first.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * 应用侧信息: 应用标识与密钥、版本、渠道、会话
 */
public class AppInfo {

    private static final String APP_KEY = "jalmelio";
    /**
     * Created once when the class loads, so each process run gets a new session id.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getAppId() {
        return SdkConfig.getContext().getPackageName();
    }

    public static String getKey() {
        return APP_KEY;
    }

    /** DES 与异或共用的 8 字节密钥 */
    public byte[] getXorKey() {
        byte[] key = new byte[8];
        // Padding with '0' characters ensures there are at least eight bytes to copy, and only the
        // first eight are kept.
        byte[] src = (APP_KEY + "00000000").getBytes();
        System.arraycopy(src, 0, key, 0, 8);
        return key;
    }

    public int getSdkVersion() {
        return 3;
    }

    public String getVersion() {
        Context context = SdkConfig.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 子渠道: 与渠道同源 */
    public String getChild() {
        return getChannel();
    }

    public String getChannel() {
        Context context = SdkConfig.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("Y_CHANNEL_VALUE");
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getSessionId() {
        return SESSION_ID;
    }

    public String getAppKey() {
        return APP_KEY;
    }
}
