package com.elrinix.planningcenteronline.activities;

/**
 * A single-method contract: refreshData takes no arguments and returns nothing.
 */
public interface AttendanceAware {
    void refreshData();
}
