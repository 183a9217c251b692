package com.elrinix.planningcenteronline.plans.times.events;

/**
 * A start or end time was picked for a plan time. For a start time the end values carry the end,
 * moved along if it would fall before the new start.
 */
public class PlanTimeTimeSetEvent {

    public final int hourOfDay;
    public final int minute;
    public final int endHourOfDay;
    public final int endMinute;
    public final boolean isStartTime;

    public PlanTimeTimeSetEvent(int hourOfDay, int minute, int endHourOfDay, int endMinute, boolean isStartTime) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.endHourOfDay = endHourOfDay;
        this.endMinute = endMinute;
        this.isStartTime = isStartTime;
    }

    @Override
    public String toString() {
        return "PlanTimeTimeSetEvent{" +
                "hourOfDay=" + hourOfDay +
                ", minute=" + minute +
                ", endHourOfDay=" + endHourOfDay +
                ", endMinute=" + endMinute +
                ", isStartTime=" + isStartTime +
                '}';
    }
}
