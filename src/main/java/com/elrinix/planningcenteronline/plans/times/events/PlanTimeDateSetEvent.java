package com.elrinix.planningcenteronline.plans.times.events;

/**
 * A date was picked for a plan time. month is zero-based, as in Calendar.
 */
public class PlanTimeDateSetEvent {

    public final int year;
    public final int month;
    public final int dayOfMonth;

    public PlanTimeDateSetEvent(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    @Override
    public String toString() {
        return "PlanTimeDateSetEvent{" +
                "year=" + year +
                ", month=" + month +
                ", dayOfMonth=" + dayOfMonth +
                '}';
    }
}
