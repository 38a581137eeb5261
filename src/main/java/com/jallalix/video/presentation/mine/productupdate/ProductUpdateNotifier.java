/*
 * Thin Observable wrapper where observers register and unregister, and postUpdate marks the state
 * changed before broadcasting a user id.
 */
package com.jallalix.video.presentation.mine.productupdate;

import java.util.Observable;
import java.util.Observer;

public class ProductUpdateNotifier extends Observable {
    public void registerObserver(Observer observer) {
        addObserver(observer);
    }

    public void unregisterObserver(Observer observer) {
        deleteObserver(observer);
    }

    public void postUpdate(long uid) {
        setChanged();
        notifyObservers(uid);
    }
}
