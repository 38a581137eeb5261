/*
 * JUnit test of the MessageCounter singleton. An Observer collects every MessageEvent that the
 * counter pushes. The test checks that pushes raise the unread state and reads lower it, that
 * reading more than was counted stops at none, and that clear sends a reset. Because the singleton
 * outlives the test, tearDown detaches the observer and clears the counter.
 */
package com.jallalix.video.presentation.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallalix.video.presentation.message.pojo.MessageEvent;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class MessageCounterTest {
    private final List<MessageEvent> events = new ArrayList<>();
    /**
     * Each notification argument is cast to MessageEvent; an argument of another type would throw
     * here.
     */
    private final Observer observer = (o, arg) -> events.add((MessageEvent) arg);

    @After
    public void tearDown() {
        MessageCounter.getInstance().deleteObserver(observer);
        MessageCounter.getInstance().clear();
    }

    @Test
    public void pushesCountUntilReadAndReadingMoreThanCountedLeavesNone() {
        MessageCounter counter = MessageCounter.getInstance();
        // The counter is cleared before the observer is attached, so events.get(0) is the first
        // add and not a reset.
        counter.clear();
        counter.addObserver(observer);
        counter.addMessage("praise");
        counter.addMessage("praise");
        assertTrue(counter.hasUnread());
        // Two counted, one read: one is still unread.
        counter.consumeMessages("praise", 1);
        assertTrue(counter.hasUnread());
        // the server may report more unread than the pushes counted
        counter.consumeMessages("praise", 5);
        assertFalse(counter.hasUnread());
        // Had 1 − 5 left −4, this push would give −3 and still show no unread.
        counter.addMessage("praise");
        assertTrue("a negative count would hide the next push", counter.hasUnread());

        assertEquals("praise", events.get(0).messageActoin);
        assertEquals(MessageEvent.EVENT_ADD, events.get(0).event);
        // Index 2 is the first event after the two adds, the one from the first consumeMessages
        // call, and it is of the clear kind.
        assertEquals(MessageEvent.EVENT_CLEAR, events.get(2).event);
        counter.clear();
        assertEquals("reset", events.get(events.size() - 1).messageActoin);
        assertFalse(counter.hasUnread());
    }
}
