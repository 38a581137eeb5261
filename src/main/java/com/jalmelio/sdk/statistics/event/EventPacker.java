package com.jalmelio.sdk.statistics.event;

import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.event.proto.StatisticsProto;
import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.event.pb.model.EventBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the upload packet for the events currently loaded in an EventQueue. The constructor
 * gathers each CachedEvent's Event into one protobuf EventBatch and takes the packet's event type
 * from the first event. encode then puts a three-byte header in front of the serialized batch.
 */
public class EventPacker
{
    private byte packetType = 29;
    private StatisticsProto.EventBatch payload;
    private byte type;
    private byte version = 3;

    public EventPacker(EventQueue eventQueue)
    {
        List<CachedEvent> cachedEvents = eventQueue.getEvents();
        ArrayList<Event> events = new ArrayList<>();
        Iterator<CachedEvent> iterator = cachedEvents.iterator();
        while (iterator.hasNext())
            events.add(iterator.next().getEvent());
        this.payload = new EventBatch(events).toProto();
        // The queue must hold at least one event, or get(0) throws IndexOutOfBoundsException. The
        // first event's type stands for the whole batch, which fits because loadEvents loads a
        // single type.
        this.type = (byte)cachedEvents.get(0).getType();
        // A type that casts to -1 as a byte is sent as 0.
        if (this.type == -1)
            this.type = 0;
    }

    // header of version, packet type and event type, followed by the protobuf payload
    public byte[] encode()
    {
        // For example, a 40-byte body gives a 43-byte packet: 3, 29, the type byte, then the body.
        byte[] body = MessageNano.toByteArray(this.payload);
        byte[] packet = new byte[3 + body.length];
        packet[0] = this.version;
        packet[1] = this.packetType;
        packet[2] = this.type;
        System.arraycopy(body, 0, packet, 3, body.length);
        return packet;
    }
}
