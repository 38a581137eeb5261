/*
 * Single app-wide Observable that observers subscribe to. Each post wraps its arguments in a
 * LottieSegment or a LottieSequence and pushes it synchronously to every registered Observer on
 * the caller's thread.
 */
package com.tools.videobuild.event;

import com.tools.videobuild.LottieSegment;
import com.tools.videobuild.LottieSequence;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import netlib.model.entity.LottieEntity;

public class EventDispatcher extends Observable {

    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    private EventDispatcher() {
    }

    public void subscribe(Observer observer) {
        addObserver(observer);
    }

    public void unsubscribe(Observer observer) {
        deleteObserver(observer);
    }

    public void postEntityEvent(LottieEntity entity, int startFrame, int endFrame) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so each post must set it again.
        setChanged();
        notifyObservers(new LottieSegment(entity, startFrame, endFrame));
    }

    public void postEntityListEvent(List<LottieEntity> entities, boolean loop) {
        setChanged();
        notifyObservers(new LottieSequence(entities, loop));
    }

}
