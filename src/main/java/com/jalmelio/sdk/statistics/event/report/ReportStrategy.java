/*
 * Base for event upload strategies. report drops events sent recently, packs the rest with
 * EventPacker, uploads them synchronously through ReportService and then calls the subclass's
 * onSuccess or onFailure hook. Recently sent ids live in one static list shared by every strategy,
 * so duplicates are skipped across strategies. Subclasses decide when to call report through
 * process, sendPending and shouldReport.
 */
package com.jalmelio.sdk.statistics.event.report;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.LRULinkedList;
import com.jalmelio.sdk.statistics.LogUtil;
import com.jalmelio.sdk.statistics.SdkConfig;
import com.jalmelio.sdk.statistics.event.CachedEvent;
import com.jalmelio.sdk.statistics.event.EventPacker;
import com.jalmelio.sdk.statistics.event.EventQueue;
import com.jalmelio.sdk.statistics.event.http.HttpClient;
import com.jalmelio.sdk.statistics.event.http.ReportService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public abstract class ReportStrategy {

    private static final String TAG = "com.jalmelio.sdk.statistics.event.report.ReportStrategy";

    // Ids of recently reported events, used to skip duplicates
    private static LRULinkedList<Integer> recentIds = new LRULinkedList<>(100);

    public final boolean report(EventQueue eventQueue) {
        dropReported(eventQueue);
        // If every event was a duplicate, false is returned without calling onSuccess or
        // onFailure, and the sendPending loops stop just as they do on a failed upload.
        if (eventQueue.getEvents().isEmpty()) {
            return false;
        }
        EventPacker eventPacker = new EventPacker(eventQueue);
        byte[] theData = eventPacker.encode();
        boolean success = false;
        AppInfo appInfo = new AppInfo();
        try {
            ReportService reportService = HttpClient.getInstance().createService(ReportService.class);
            // execute blocks the calling thread until the response arrives; encryption and network
            // errors thrown here are caught below and count as failure.
            Response<byte[]> response = reportService.upload(
                    SdkConfig.getReportUrl(),
                    AppInfo.getAppId(),
                    AppInfo.getKey(),
                    "1",
                    "astrology",
                    "event",
                    appInfo.getVersion(),
                    appInfo.getChild(),
                    theData
            ).execute();
            success = response.isSuccessful();
            if (success) {
                byte[] respEntity = response.body();
                LogUtil.debug(TAG, "reportData() response: " + new String(respEntity));
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "reportData() error: " + e);
        }
        LogUtil.debug(TAG, "reportData() size: " + eventQueue.getEvents().size());
        if (success) {
            // Ids are remembered only after a successful upload, so events from a failed attempt
            // are not dropped on the next one.
            for (CachedEvent cachedEvent : eventQueue.getEvents()) {
                recentIds.addRecent(cachedEvent.getId());
            }
            onSuccess(eventQueue);
        } else {
            onFailure(eventQueue);
        }
        LogUtil.debug(TAG, "reportData() success: " + success);
        return success;
    }

    private void dropReported(EventQueue eventQueue) {
        // Matches are gathered first and removed after the loop, so the queue's list is not
        // changed while it is iterated.
        List<CachedEvent> obsoleteEvents = new ArrayList<>();
        for (CachedEvent cachedEvent : eventQueue.getEvents()) {
            if (recentIds.contains(cachedEvent.getId())) {
                recentIds.addRecent(cachedEvent.getId());
                obsoleteEvents.add(cachedEvent);
            }
        }
        if (!obsoleteEvents.isEmpty()) {
            eventQueue.removeEvents(obsoleteEvents);
        }
    }

    public abstract int getType();

    public abstract void process(EventQueue eventQueue);

    public abstract boolean sendPending(EventQueue eventQueue);

    public boolean shouldReport(EventQueue eventQueue) {
        return true;
    }

    protected abstract void onSuccess(EventQueue eventQueue);

    protected abstract void onFailure(EventQueue eventQueue);
}
