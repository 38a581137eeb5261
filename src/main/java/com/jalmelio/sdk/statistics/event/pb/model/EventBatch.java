/*
 * Wraps a list of Events in a StatisticsProto.EventBatch with fixed app-name and type strings,
 * plus a DeviceInfoModel captured when the batch is constructed, not when toProto runs.
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import com.jalmelio.sdk.statistics.event.proto.StatisticsProto;

import java.util.List;

public class EventBatch {

    private String appName = "astrology";
    private String eventType = "event";
    private List<Event> events;

    private DeviceInfoModel deviceInfo;

    public EventBatch(List<Event> events) {
        this.events = events;
        this.deviceInfo = new DeviceInfoModel();
    }

    public StatisticsProto.EventBatch toProto() {
        StatisticsProto.EventBatch msg = new StatisticsProto.EventBatch();
        // The app name goes into eventValue and the type into eventName.
        msg.eventValue = nullToEmpty(appName);
        msg.eventName = nullToEmpty(eventType);
        msg.items = convertEvents(events);
        msg.extra = deviceInfo.toProto();

        return msg;
    }

    /**
     * events must be non-null. Items keep list order, so index i of the array is events.get(i).
     */
    private StatisticsProto.EventItem[] convertEvents(List<Event> events) {
        StatisticsProto.EventItem[] messageEvents = new StatisticsProto.EventItem[events.size()];
        for (int i = 0; i < events.size(); i++) {
            messageEvents[i] = events.get(i).toProto();
        }
        return messageEvents;
    }

    private String nullToEmpty(String s) {
        if (s == null) return "";
        return s;
    }
}
