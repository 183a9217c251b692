package com.elrinix.planningcenteronline.activities;

/**
 * A single-method contract: clearPlanTime takes no arguments and returns nothing.
 */
public interface AttendanceAware {
    void clearPlanTime();
}
