package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;

/**
 * Reads and stores the chosen time format for each list id.
 */
public interface TimeFormatDataHelper {

    public int getTimeFormat(int listId, Context context);
    public void updateTimeFormat(int listId, int newTimeFormat, Context context);

}
