package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

/**
 * The picked last day of a repeating blockout. The month is zero-based, as in Calendar.
 */
public class BlockoutRepeatUntilDateSetEvent {

    public final int year;
    public final int month;
    public final int day;

    public BlockoutRepeatUntilDateSetEvent(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return "BlockoutRepeatUntilDateSetEvent{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                '}';
    }
}
