package com.cyranor.scan.listener;

/**
 * Called when the picker's capture entry is tapped.
 */
public interface ActionListener {
    void onAction();
}
