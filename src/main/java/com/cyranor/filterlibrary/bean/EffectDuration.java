package com.cyranor.filterlibrary.bean;

/** A time range (ms) over which one effect is applied, drawn in the effect's colour. */
public class EffectDuration {
    private long startTime;
    private long endTime;
    private int color;

    public EffectDuration(long startTime, long endTime, int color) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getColor() {
        return color;
    }
}
