/*
 * One analytics event: a name, a millisecond timestamp string, ordered string parameters and
 * app/device context, convertible to and from a StatisticsProto.EventItem. The params constructor
 * stamps the current time and pulls its context through fillFromDevice. The byte[] constructor
 * parses a serialized EventItem and reads each field back through the same mapping toProto writes.
 * toBytes output therefore round-trips, except that null fields come back as "".
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.event.proto.StatisticsProto;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Event implements Serializable {

    private String eventName;        // 用户操作名称
    private String timestamp;        // 毫秒级时间戳
    private LinkedHashMap<String, String> params;    // 与本次事件相关联的参数组

    // from app
    private String channel;      // 版本渠道
    private String sessionId;    // APP打开session的ID

    // from device
    private String networkType;
    private String deviceId;

    // from App
    private String appKey;

    public Event(String eventName, LinkedHashMap<String, String> params) {
        this.eventName = eventName;
        this.params = params;
        // Decimal string of epoch milliseconds.
        this.timestamp = System.currentTimeMillis() + "";

        AppInfo appinfo = new AppInfo();
        DeviceInfo deviceInfo = new DeviceInfo();
        fillFromDevice(appinfo, deviceInfo);
    }

    /**
     * Throws IllegalArgumentException, wrapping the parse error, when the bytes are not a valid
     * EventItem. Parameters keep their wire order, and a repeated key keeps its last value.
     */
    public Event(byte[] data) {
        StatisticsProto.EventItem item = null;
        try {
            item = StatisticsProto.EventItem.parseFrom(data);
        } catch (InvalidProtocolBufferNanoException e) {
            throw new IllegalArgumentException("Cannot parse EventItem bytes", e);
        }

        eventName = item.type;
        timestamp = item.time;
        networkType = item.page;
        deviceId = item.source;
        channel = item.action;
        appKey = item.label;
        sessionId = item.tag;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (StatisticsProto.EventItem.EventParam param : item.params) {
            params.put(param.key, param.value);
        }
        this.params = params;
    }

    public void fillFromDevice(AppInfo appInfo, DeviceInfo deviceInfo) {
        // networkType holds the enum constant's name, and deviceId is filled with the IP address
        // from DeviceInfo.
        this.networkType = deviceInfo.getNetType().name();
        this.deviceId = deviceInfo.getIpAddress();
        this.channel = appInfo.getChannel();
        this.sessionId = appInfo.getSessionId();
        this.appKey = appInfo.getAppKey();
    }

    /**
     * Field mapping: eventName to type, timestamp to time, networkType to page, deviceId to
     * source, channel to action, appKey to label, sessionId to tag; the byte[] constructor
     * reverses exactly this.
     */
    public StatisticsProto.EventItem toProto() {
        StatisticsProto.EventItem item = new StatisticsProto.EventItem();
        item.type = nullToEmpty(this.eventName);
        item.time = nullToEmpty(this.timestamp);
        item.page = nullToEmpty(this.networkType);
        item.source = nullToEmpty(this.deviceId);
        item.action = nullToEmpty(this.channel);
        item.label = nullToEmpty(this.appKey);
        item.tag = nullToEmpty(this.sessionId);

        // params must be non-null here. Entries are copied in the LinkedHashMap's insertion order,
        // and null keys or values are written as "".
        StatisticsProto.EventItem.EventParam[] eventParams = new StatisticsProto.EventItem.EventParam[params.size()];
        int i = 0;
        for (String key : params.keySet()) {
            StatisticsProto.EventItem.EventParam param = new StatisticsProto.EventItem.EventParam();
            param.key = nullToEmpty(key);
            param.value = nullToEmpty(params.get(key));
            eventParams[i] = param;
            i++;
        }
        item.params = eventParams;

        return item;
    }

    public byte[] toBytes() {
        return MessageNano.toByteArray(toProto());
    }

    private String nullToEmpty(String s) {
        if (s == null) return "";
        return s;
    }
}
