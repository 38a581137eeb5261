/*
 * Every method locks the list object, and contains is a linear scan.
 */
package com.jalmelio.sdk.statistics;

import java.util.LinkedList;

/**
 * 只保留最近加入的 capacity 个元素, 再次加入的元素移到最前
 */
public class LRULinkedList<T> {

    private final LinkedList<T> items = new LinkedList<>();
    private final int capacity;

    public LRULinkedList(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void addRecent(T item) {
        // Example with capacity 2: adding a, b, a gives [a, b]; adding c then drops b, leaving [c,
        // a].
        items.remove(item);
        items.addFirst(item);
        while (items.size() > capacity) items.removeLast();
    }

    public synchronized boolean contains(T item) {
        return items.contains(item);
    }
}
