package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.util.Random;

/**
 * Wraps an Event together with the row id, type code and send time used when it is stored in or
 * read from the statistics table. Setting type 2 stamps a random future send time, which
 * EventDatabase stores as delay_time so the event stays out of queries until then.
 */
public class CachedEvent
{
    private Event event;
    private int id;
    private long sendTime;
    private int type;

    public CachedEvent(Event event)
    {
        this.event = event;
    }

    /**
     * Rebuilds an event from a stored row: id and type come from the row, and the Event is decoded
     * from the content bytes. sendTime stays 0.
     */
    public CachedEvent(int id, int type, byte[] content)
    {
        this.id = id;
        this.type = type;
        this.event = new Event(content);
    }

    // a send time between one and five hours from now
    private long randomDelayTime()
    {
        // nextInt(14400000) returns 0 to 14,399,999 ms, so the result falls between now plus one
        // hour and just under now plus five hours. For example, a draw of 7,200,000 gives now plus
        // three hours.
        return System.currentTimeMillis() + (3600000 + new Random().nextInt(14400000));
    }

    public byte[] getEventBytes()
    {
        return this.event.toBytes();
    }

    public int getId()
    {
        return this.id;
    }

    public long getSendTime()
    {
        return this.sendTime;
    }

    public int getType()
    {
        return this.type;
    }

    public void setSendTime(long sendTime)
    {
        this.sendTime = sendTime;
    }

    public void setType(int type)
    {
        this.type = type;
        // Any type other than 2 leaves sendTime unchanged, which is 0 for an event that was never
        // delayed.
        if (this.type == 2)
            setSendTime(randomDelayTime());
    }

    public Event getEvent(){
        return event;
    }
}
