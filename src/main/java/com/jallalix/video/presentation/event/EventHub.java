/*
 * A single process-wide java.util.Observable that broadcasts user and comment changes to its
 * observers. Each notify method calls setChanged first, because Observable otherwise ignores
 * notifyObservers.
 */
package com.jallalix.video.presentation.event;

import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.presentation.comment.pojo.CommentEvent;

import java.util.Observable;

public class EventHub extends Observable {

    private static final EventHub INSTANCE = new EventHub();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    private EventHub() {
    }

    public void notifyUser(UserPOJO user) {
        setChanged();
        notifyObservers(user);
    }

    public void notifyComment(CommentEvent comment) {
        setChanged();
        notifyObservers(comment);
    }
}
