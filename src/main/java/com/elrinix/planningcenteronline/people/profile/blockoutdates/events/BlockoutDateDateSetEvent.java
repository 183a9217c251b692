package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

/**
 * A picked start or end date of a blockout. The month is zero-based, as in Calendar.
 */
public class BlockoutDateDateSetEvent {

    public final int year;
    public final int month;
    public final int day;
    public final boolean isStartDate;

    public BlockoutDateDateSetEvent(int year, int month, int day, boolean isStartDate) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.isStartDate = isStartDate;
    }

    @Override
    public String toString() {
        return "BlockoutDateDateSetEvent{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", isStartDate=" + isStartDate +
                '}';
    }
}
