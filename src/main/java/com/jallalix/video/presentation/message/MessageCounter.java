/*
 * Keeps the unread tally per type in one shared map and reports each change to
 * java.util.Observable observers. Every method that reads or changes the map is synchronized.
 * Observers are called on the caller's thread while that lock is held.
 */
package com.jallalix.video.presentation.message;

import com.jallalix.video.presentation.message.pojo.MessageEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Process-wide count of unread messages per type (praise, comment, follow, ...). Observers get a
 * MessageEvent naming the type that changed; clear() sends the action "reset".
 */
public class MessageCounter extends Observable {
    private static final MessageCounter instance = new MessageCounter();
    private final Map<String, Integer> counts = new HashMap<>();

    public static MessageCounter getInstance() {
        return instance;
    }

    public synchronized void addMessage(String type) {
        Integer count = counts.get(type);
        // A type seen for the first time starts at 1.
        counts.put(type, count == null ? 1 : count + 1);
        publish(new MessageEvent(type, MessageEvent.EVENT_ADD));
    }

    public synchronized void consumeMessages(String type, int count) {
        Integer left = counts.get(type);
        // The count is clamped at zero: consuming 5 when 3 are left stores 0, and an unknown type
        // is stored as 0.
        counts.put(type, Math.max(0, (left == null ? 0 : left) - count));
        publish(new MessageEvent(type, MessageEvent.EVENT_CLEAR));
    }

    public synchronized void clear() {
        counts.clear();
        // "reset" names no real type; MessageMainFragment applies it to every header.
        publish(new MessageEvent("reset", MessageEvent.EVENT_CLEAR));
    }

    public synchronized boolean hasUnread() {
        // True if any type is above zero; an empty map gives false.
        for (Integer count : counts.values()) {
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    private void publish(MessageEvent event) {
        // Without setChanged, notifyObservers would notify no one.
        setChanged();
        notifyObservers(event);
    }
}
