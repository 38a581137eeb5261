package com.cyranor.scan.listener;

/**
 * Told how many items are selected when the picker is left by its back title.
 */
public interface SelectionCallback {
    void onSelectionChanged(int count);
}
