package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.SdkConfig;
import com.jalmelio.sdk.statistics.event.handler.EventHandler;
import com.jalmelio.sdk.statistics.event.report.ReportStrategy;
import com.jalmelio.sdk.statistics.event.storage.EventDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds an in-memory list of CachedEvents and moves them between callers, the statistics table
 * through EventDatabase, and the reporting logic. A ReportStrategy and an EventHandler must be set
 * before add, and a ReportStrategy before loadNextBatch or canUpload, because these use them
 * without null checks. add stamps a new event with the strategy's type and then lets the handler
 * and the strategy act on the queue. saveEvents, updateEventTypes and deleteEvents each write the
 * list to the database and then clear it, while loadEvents replaces the list with stored rows of
 * one type.
 */
public class EventQueue
{
    private EventHandler addListener;
    private EventDatabase database;
    private List<CachedEvent> events;
    private ReportStrategy uploadStrategy;

    public EventQueue(EventDatabase eventDatabase)
    {
        this.database = eventDatabase;
        this.events = new ArrayList<>();
    }

    public boolean canUpload()
    {
        return this.uploadStrategy.sendPending(this);
    }

    public int countEvents(int type)
    {
        return this.database.countEvents(type);
    }

    public void deleteEvents()
    {
        this.database.deleteEvents(this.events);
        this.events.clear();
    }

    public List<CachedEvent> getEvents()
    {
        return this.events;
    }

    public boolean loadEvents(int type)
    {
        this.events.clear();
        // Only rows of this type whose delay_time has passed are returned, in ascending id order
        // and at most SdkConfig.getQueryLimit() of them.
        this.events.addAll(this.database.queryEvents(type, SdkConfig.getQueryLimit()));
        return !this.events.isEmpty();
    }

    public boolean loadNextBatch()
    {
        if (this.uploadStrategy.shouldReport(this))
            return loadEvents(this.uploadStrategy.getType());
        return false;
    }

    public void add(CachedEvent event)
    {
        // The type is set before the event joins the list, so a type 2 event gets its delayed send
        // time at this point.
        event.setType(this.uploadStrategy.getType());
        this.events.add(event);
        // The handler runs before the strategy, and both see the new event already in the list.
        this.addListener.handle(this);
        this.uploadStrategy.process(this);
    }

    public void removeEvents(List<CachedEvent> removed)
    {
        // Removal from the database matches rows by the events' ids, so it only affects events
        // that were loaded from the table.
        this.events.removeAll(removed);
        this.database.deleteEvents(removed);
    }

    public void resetEventTypes()
    {
        Iterator<CachedEvent> iterator = this.events.iterator();
        while (iterator.hasNext())
            iterator.next().setType(1);
    }

    public void saveEvents()
    {
        this.database.insertEvents(this.events);
        this.events.clear();
    }

    public void setAddListener(EventHandler eventHandler)
    {
        this.addListener = eventHandler;
    }

    public void setUploadStrategy(ReportStrategy reportStrategy)
    {
        this.uploadStrategy = reportStrategy;
    }

    public void updateEventTypes()
    {
        this.database.updateEventTypes(this.events);
        this.events.clear();
    }
}
