/*
 * Ordinal 0 is the highest priority, so a lower ordinal ranks a task earlier.
 */
package com.jalmelio.downloader.entity;

/**
 * 等待队列中的优先级, 由高到低
 */
public enum Priority {
    IMMEDIATELY, HIGH, NORMAL, LOW
}
