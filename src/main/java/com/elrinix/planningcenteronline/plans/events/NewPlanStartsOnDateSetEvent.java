package com.elrinix.planningcenteronline.plans.events;

/**
 * The start date picked for a new plan; month is zero-based as in Calendar.
 */
public class NewPlanStartsOnDateSetEvent {

    public final int year;
    public final int month;
    public final int day;

    public NewPlanStartsOnDateSetEvent(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
