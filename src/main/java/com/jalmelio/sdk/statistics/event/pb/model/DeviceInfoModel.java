/*
 * Snapshots device and app identifiers as strings and turns them into a StatisticsProto.EventInfo
 * message. The no-arg constructor builds a fresh AppInfo and DeviceInfo and calls fill, so the
 * values reflect the moment of construction. toProto then copies each field into the message,
 * turning null into "".
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import android.os.Build;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.SdkConfig;
import com.jalmelio.sdk.statistics.event.proto.StatisticsProto;

public class DeviceInfoModel {

    private String model;
    private String manufacturer;
    private String osVersion;
    private String sdkVersion;

    private String deviceId;
    private String androidId;
    private String macAddress;
    private String resolution;
    private String language;
    private String uuid;

    public DeviceInfoModel() {
        AppInfo appinfo = new AppInfo();
        DeviceInfo deviceInfo = new DeviceInfo();
        fill(appinfo, deviceInfo);
    }

    public void fill(AppInfo appInfo, DeviceInfo deviceInfo) {
        model = Build.MODEL; // 机型
        manufacturer = Build.MANUFACTURER; // 厂商
        // API level as a decimal string, e.g. SDK_INT 30 gives "30".
        osVersion = Build.VERSION.SDK_INT + ""; // 系统版本号
        sdkVersion = appInfo.getSdkVersion() + "";

        deviceId = deviceInfo.getImei();
        androidId = deviceInfo.getAndroidId();
        macAddress = deviceInfo.getMacAddress();
        resolution = deviceInfo.getResolution();
        language = deviceInfo.getLocale();

        uuid = SdkConfig.getUuid();
    }

    /**
     * Values go into fields with other names: model into name, IMEI into version, Android ID into
     * channel, MAC into model, resolution into osVersion, SDK version into carrier, manufacturer
     * into region, OS version into locale, language into brand, uuid into userId. Readers of the
     * message must use this mapping rather than the field names.
     */
    public StatisticsProto.EventInfo toProto() {
        StatisticsProto.EventInfo eventInfo = new StatisticsProto.EventInfo();

        eventInfo.name = nullToEmpty(model);
        eventInfo.version = nullToEmpty(deviceId);
        eventInfo.channel = nullToEmpty(androidId);
        eventInfo.model = nullToEmpty(macAddress);
        eventInfo.osVersion = nullToEmpty(resolution);
        eventInfo.carrier = nullToEmpty(sdkVersion);
        eventInfo.region = nullToEmpty(manufacturer);
        eventInfo.locale = nullToEmpty(osVersion);
        eventInfo.brand = nullToEmpty(language);
        eventInfo.userId = nullToEmpty(uuid);

        return eventInfo;
    }

    private String nullToEmpty(String s) {
        if (s == null) return "";
        return s;
    }
}
