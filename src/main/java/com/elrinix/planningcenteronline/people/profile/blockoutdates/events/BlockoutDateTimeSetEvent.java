package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

/**
 * A picked start or end time of a blockout, hour of day (0-23) and minute.
 */
public class BlockoutDateTimeSetEvent {

    public final int hour;
    public final int minute;
    public final boolean isStartTime;

    public BlockoutDateTimeSetEvent(int hour, int minute, boolean isStartTime) {
        this.hour = hour;
        this.minute = minute;
        this.isStartTime = isStartTime;
    }

    @Override
    public String toString() {
        return "BlockoutDateTimeSetEvent{" +
                "hour=" + hour +
                ", minute=" + minute +
                ", isStartTime=" + isStartTime +
                '}';
    }
}
