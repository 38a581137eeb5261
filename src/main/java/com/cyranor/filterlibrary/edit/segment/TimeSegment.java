/*
 * Named pair of start and end times passed along when a video clip is opened; the constructor
 * stores them as given, without checking their order.
 */
package com.cyranor.filterlibrary.edit.segment;

public class TimeSegment {

    float startTime;
    float endTime;
    String name;    // 时间段名称

    public TimeSegment(String name, float startTime, float endTime) {
        this.endTime = endTime;
        this.startTime = startTime;
        this.name = name;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }
}
